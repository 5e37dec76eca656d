/*
 * Shows four fragments in a ViewPager under a MagicIndicator tab strip. initView builds a title
 * list and a fragment list in the same order and passes both to FragmentVPAdapter. A
 * CommonNavigator then makes each tab view and a dot indicator on demand from that same title
 * list. ViewPagerHelper.bind links the strip to the pager, so swipes and tab taps stay in step.
 */
package com.sollevia.petshop.view.activity.first

import android.content.Context
import android.graphics.Typeface
import android.view.View

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import com.sollevia.petshop.R
import com.sollevia.petshop.view.adapter.FragmentVPAdapter
import com.sollevia.petshop.view.base.BaseActivity
import com.sollevia.petshop.view.custom.ColorFlipPagerTitleView
import com.sollevia.petshop.view.custom.indicator.DotPagerIndicator
import com.sollevia.petshop.view.fragment.first.activity.ActivityDiscountFragment
import com.sollevia.petshop.view.fragment.first.activity.ActivityGroupBookingFragment
import com.sollevia.petshop.view.fragment.first.activity.ActivitySeckillFragment
import com.sollevia.petshop.view.fragment.first.activity.ActivityShareClockFragment

import kotlinx.android.synthetic.main.activity_activity_goods.*

import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView

class ActivityGoodsActivity : BaseActivity() {
    var storeId = ""
    /**
     * Positions must line up with the titles list built in initView, since the adapter and the tab
     * click handler both treat index i as the same page.
     */
    private val fragments: ArrayList<Fragment> = ArrayList()
    private lateinit var adapter: FragmentVPAdapter
    override fun getLayoutId(): Int {
        return R.layout.activity_activity_goods
    }

    override fun getReturnData(): Boolean {
        return true
    }

    override fun getTitleContent(): String {
        return "活动商品"
    }

    override fun initView() {
        titleView.visibility = View.GONE
        // The !! makes a launch without a storeId extra throw here, before any page is built.
        storeId = intent.getStringExtra("storeId")!!
        val titles = ArrayList<String>()
        titles.add("拼团优惠")
        titles.add("限时秒杀")
        titles.add("限时折扣")
        titles.add("分享打卡")
        // These are added in the same order as the titles, so tab 0 shows the first fragment, tab
        // 1 the second, and so on.
        fragments.add(ActivityGroupBookingFragment())
        fragments.add(ActivitySeckillFragment())
        fragments.add(ActivityDiscountFragment())
        fragments.add(ActivityShareClockFragment())

        adapter = FragmentVPAdapter(supportFragmentManager,fragments,titles)
        viewPager.adapter = adapter

        val commonNavigator = CommonNavigator(this)
        commonNavigator.scrollPivotX = 0.65f
        // Adjust mode spreads the four tabs across the strip's width. scrollPivotX sets where a
        // selected tab settles when the strip scrolls.
        commonNavigator.isAdjustMode = true
        commonNavigator.adapter = object :CommonNavigatorAdapter(){
            override fun getCount(): Int {
                // The count comes from titles, so a new page needs both a title and a fragment.
                return titles.size
            }

            override fun getTitleView(context: Context?, index: Int): IPagerTitleView {
                val colorFlipPagerTitleView: ColorFlipPagerTitleView = ColorFlipPagerTitleView(context)
                colorFlipPagerTitleView.text = titles[index]
                colorFlipPagerTitleView.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
                // context is nullable in this override, so the !! throws if the library passes
                // null. After it, the next line can use context without another check.
                colorFlipPagerTitleView.normalColor= ContextCompat.getColor(context!!, R.color.black99)
                colorFlipPagerTitleView.selectedColor= ContextCompat.getColor(context, R.color.black3)
                colorFlipPagerTitleView.setOnClickListener(object : View.OnClickListener {
                    override fun onClick(v: View?) {
                        // Each view captures its own index, so tapping the third tab (index 2)
                        // moves the pager to the third fragment.
                        viewPager.currentItem = index
                    }
                })
                return colorFlipPagerTitleView
            }
            override fun getIndicator(context: Context?): IPagerIndicator? {
                val indicator: DotPagerIndicator = DotPagerIndicator(context)
                return indicator
            }
        }
        tabLayout.navigator = commonNavigator
        // Without this bind, swiping the pager would not move the tab selection or the dot.
        ViewPagerHelper.bind(tabLayout,viewPager)
    }

    override fun getData() {

    }

    override fun initEvent() {

    }

}
