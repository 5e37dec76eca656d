/*
 * Shows a full-screen page with two swipeable tabs, one for sharing goods (ShareGoodsFragment) and
 * one for sharing coupons (ShareCouponFragment). initView builds a title list and a fragment list
 * in the same order and passes both to FragmentVPAdapter for the ViewPager. It then builds a
 * MagicIndicator CommonNavigator whose adapter reads the same title list, so tab index i always
 * labels page i. ViewPagerHelper keeps the tab strip in step with swipes, and tapping a tab moves
 * the pager. The status bar is made transparent, and the back button closes the activity.
 */
package com.sollevia.petshop.view.activity.first

import android.content.Context
import android.graphics.Typeface
import android.view.View
import android.widget.ImageView

import androidx.fragment.app.Fragment

import com.gyf.immersionbar.ImmersionBar
import com.sollevia.petshop.R
import com.sollevia.petshop.view.adapter.FragmentVPAdapter
import com.sollevia.petshop.view.base.BaseActivity
import com.sollevia.petshop.view.custom.ColorFlipPagerTitleView
import com.sollevia.petshop.view.custom.indicator.DotPagerIndicator
import com.sollevia.petshop.view.fragment.share.ShareCouponFragment
import com.sollevia.petshop.view.fragment.share.ShareGoodsFragment

import androidx.core.content.ContextCompat

import kotlinx.android.synthetic.main.activity_share_clock.*

import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView

/**
 * 分享得打卡
 */
class ShareClockActivity : BaseActivity() {

    private lateinit var adapter :FragmentVPAdapter
    /**
     * The order must match the title list built in initView, because the adapter and the navigator
     * pair pages and titles by index.
     */
    private val fragments = ArrayList<Fragment>()

    override fun getLayoutId(): Int = R.layout.activity_share_clock

    override fun getReturnData(): Boolean  = true

    override fun getTitleContent(): String  = ""

    override fun getData() {

    }

    override fun initView() {
        // The base title bar is hidden, and the status bar is made transparent with light icons so
        // the layout's own header draws underneath it.
        titleLayout.visibility = View.GONE
        ImmersionBar.with(this)
            .fitsSystemWindows(false)
            .statusBarColor(R.color.transparent)
            .statusBarDarkFont(false)
            .transparentStatusBar()
            .init()
        val title = java.util.ArrayList<String>()
        title.add("分享商品")
        title.add("分享优惠券")
        fragments.add(ShareGoodsFragment())
        fragments.add(ShareCouponFragment())
        // Page 0 is goods and page 1 is coupons. The fragments and titles are paired by list
        // position.
        adapter = FragmentVPAdapter(supportFragmentManager, fragments, title)
        viewPager.adapter = adapter

        // 绑定头部信息
        val commonNavigator = CommonNavigator(this)
        // With adjust mode on, the two titles share the strip's width. The pivot only affects
        // where the selected tab is kept if the strip scrolls.
        commonNavigator.setScrollPivotX(0.65f)
        commonNavigator.isAdjustMode = true
        commonNavigator.adapter = object : CommonNavigatorAdapter() {

            override fun getCount(): Int {
                return title.size
            }

            override fun getTitleView(context: Context?, index: Int): IPagerTitleView {
                val colorFlipPagerTitleView = ColorFlipPagerTitleView(context)
                colorFlipPagerTitleView.text = title[index]
                colorFlipPagerTitleView.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
                colorFlipPagerTitleView.normalColor = ContextCompat.getColor(context!!, R.color.black99)
                colorFlipPagerTitleView.selectedColor = ContextCompat.getColor(context, R.color.black3)
                // Setting currentItem scrolls the pager, and the binding below then moves the dot
                // and the title colours to match.
                colorFlipPagerTitleView.setOnClickListener {
                    viewPager.currentItem = index
                }
                return colorFlipPagerTitleView
            }

            override fun getIndicator(context: Context?): IPagerIndicator? {
                return DotPagerIndicator(context)
            }
        }

        tabLayout.navigator = commonNavigator
        // This forwards the pager's scroll and selection events to the navigator. It runs after
        // the navigator is attached so that the events have a target.
        ViewPagerHelper.bind(tabLayout, viewPager)
    }

    override fun initEvent() {
        val back = findViewById<ImageView>(R.id.title_layout_back)
        // The click subscription is handed to addDisposable so it is tracked together with the
        // activity's other subscriptions.
        addDisposable(rxClick(back).subscribe {
            finish()
        })

    }
}
