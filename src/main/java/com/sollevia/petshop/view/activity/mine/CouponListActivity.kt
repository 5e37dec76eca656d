/*
 * Shows coupons in three swipeable pages, each a CouponListFragment built with status code "1",
 * "2" or "3". A bold title strip above the pages is kept in sync with the ViewPager through
 * MagicIndicator. The labels in tab and the entries in fragments share index order, so label i
 * names page i. A click on titleRight opens HtmlActivity with the coupon rules page. getData is
 * empty, so the activity itself loads no data.
 */
package com.sollevia.petshop.view.activity.mine

import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.sollevia.petshop.R
import com.sollevia.petshop.view.activity.HtmlActivity
import com.sollevia.petshop.view.adapter.FragmentVPAdapter
import com.sollevia.petshop.view.base.BaseActivity
import com.sollevia.petshop.view.custom.ColorFlipPagerTitleView
import com.sollevia.petshop.view.custom.indicator.DotPagerIndicator
import com.sollevia.petshop.view.fragment.mine.CouponListFragment
import kotlinx.android.synthetic.main.activity_coupon_list.*
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView

class CouponListActivity : BaseActivity() {
    private var adapter: FragmentVPAdapter? = null
    /**
     * Filled only in initView, and its order must match the tab labels: unused, used, expired.
     */
    private val fragments = mutableListOf<Fragment>()
    override fun getLayoutId(): Int {
        return R.layout.activity_coupon_list
    }

    override fun initView() {
        var tab = mutableListOf("待使用", "已使用", "已过期")
        titleRight.text = "优惠券规则"
        // The first argument is the status code for the page at the same index. The second is left
        // blank for all three pages.
        fragments.add(CouponListFragment.newInstance("1", ""))
        fragments.add(CouponListFragment.newInstance("2", ""))
        fragments.add(CouponListFragment.newInstance("3", ""))

        // FragmentVPAdapter receives both lists, so pages and labels are paired by position.
        adapter = FragmentVPAdapter(supportFragmentManager, fragments, tab)
        viewPager.adapter = adapter
        val commonNavigator = CommonNavigator(this)
        // With adjust mode on, the navigator spreads the titles evenly across its width instead of
        // scrolling them. scrollPivotX only matters if that mode is turned off.
        commonNavigator.scrollPivotX = 0.65f
        commonNavigator.isAdjustMode = true
        commonNavigator.adapter = object : CommonNavigatorAdapter() {
            override fun getCount(): Int {
                // The count comes from tab while the pages come from fragments, so both lists must
                // keep the same length. Otherwise a title would point at a missing page.
                return tab.size
            }

            override fun getTitleView(context: Context?, index: Int): IPagerTitleView {
                val colorTransitionPagerTitleView = ColorFlipPagerTitleView(context)
                colorTransitionPagerTitleView.text = tab[index]
                colorTransitionPagerTitleView.typeface =
                    Typeface.defaultFromStyle(Typeface.BOLD)
                colorTransitionPagerTitleView.normalColor =
                    ContextCompat.getColor(context!!, R.color.black99)
                colorTransitionPagerTitleView.selectedColor =
                    ContextCompat.getColor(context, R.color.black3)
                // A tap jumps the pager to this title's index, for example tapping "已过期" selects
                // page 2.
                colorTransitionPagerTitleView.setOnClickListener { viewPager.currentItem = index }
                return colorTransitionPagerTitleView
            }

            override fun getIndicator(context: Context?): IPagerIndicator {
                return DotPagerIndicator(context)
            }
        }
        tabLayout.navigator = commonNavigator
        // bind forwards the ViewPager's scroll and selection events to tabLayout, so the title
        // colours and dot follow swipes as well as taps.
        ViewPagerHelper.bind(tabLayout, viewPager)
    }

    override fun initEvent() {
        // The click subscription is handed to addDisposable rather than left unmanaged.
        addDisposable(rxClick(titleRight).subscribe {
            startActivity(
                Intent(this, HtmlActivity::class.java).putExtra(
                    "path",
                    "https://www.petshop.example/rules/coupon_rules.html"
                )
            )
        })
    }

    override fun getData() {
    }

    override fun getReturnData() = true
    override fun getTitleContent(): String {
        return "我的优惠券"
    }
}
