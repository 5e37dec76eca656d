/*
 * Shows the user's orders in eight tabs, one OrderFragment per tab, paged by a ViewPager and
 * titled by a CommonNavigator bar. titleList and fragments are parallel lists, so title i labels
 * fragment i. Each fragment gets a status code that does not follow the tab index. The caller
 * chooses the first tab through the "page" extra, which is applied after the bar is bound to the
 * pager.
 */
package com.sollevia.petshop.view.activity.mine.order

import android.content.Context
import android.graphics.Typeface

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import com.sollevia.petshop.R
import com.sollevia.petshop.view.adapter.FragmentVPAdapter
import com.sollevia.petshop.view.base.BaseActivity
import com.sollevia.petshop.view.custom.ColorFlipPagerTitleView
import com.sollevia.petshop.view.custom.indicator.DotPagerIndicator
import com.sollevia.petshop.view.fragment.mine.OrderFragment

import kotlinx.android.synthetic.main.activity_order.*

import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView

/**
 * 我的订单
 */
class OrderActivity : BaseActivity() {
    override fun getLayoutId(): Int {
        return R.layout.activity_order
    }

    override fun getReturnData(): Boolean {
        return true
    }

    override fun getTitleContent(): String {
        return "我的订单"
    }

    private val fragments: MutableList<Fragment> = ArrayList()
    private lateinit var adapter: FragmentVPAdapter
    private var page = 0
    override fun initView() {
        // A missing extra opens the first tab; an out-of-range value is clamped by ViewPager, so
        // page = 10 lands on the last tab, index 7.
        page = intent.getIntExtra("page", 0)
        val titleList: MutableList<String> = ArrayList()
        titleList.add("全部")
        titleList.add("待付款")
        titleList.add("待发货")
        titleList.add("待收货")
        titleList.add("待使用")
        titleList.add("待评价")
        titleList.add("已完成")
        titleList.add("售后")
        // Index to code: 0 to 3 use "0" to "3", 4 uses "8", 5 uses "4", 6 uses "5" and 7 uses "9";
        // moving a fragment means moving its title at the same index too.
        fragments.add(OrderFragment.newInstance("0", ""))
        fragments.add(OrderFragment.newInstance("1", ""))
        fragments.add(OrderFragment.newInstance("2", ""))
        fragments.add(OrderFragment.newInstance("3", ""))
        fragments.add(OrderFragment.newInstance("8", ""))
        fragments.add(OrderFragment.newInstance("4", ""))
        fragments.add(OrderFragment.newInstance("5", ""))
        fragments.add(OrderFragment.newInstance("9", ""))
        // The adapter gets the fragments and the titles as two lists that match by index.
        adapter = FragmentVPAdapter(supportFragmentManager, fragments, titleList)
        viewPager.adapter = adapter

        //设置mTabLayout
        val commonNavigator = CommonNavigator(this)
        // When the tabs scroll, the selected title is kept about 65% of the way across the bar.
        commonNavigator.setScrollPivotX(0.65f)
        commonNavigator.adapter = object : CommonNavigatorAdapter() {
            override fun getCount(): Int {
                // The title count comes from titleList, so the bar and the pager stay the same
                // length only while both lists grow together.
                return titleList.size
            }

            override fun getTitleView(context: Context?, index: Int): IPagerTitleView {
                val colorFlipPagerTitleView = ColorFlipPagerTitleView(context)
                colorFlipPagerTitleView.text = titleList[index]
                colorFlipPagerTitleView.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
                // The !! throws if the library passes a null context; it also lets the next line
                // use context as non-null.
                colorFlipPagerTitleView.normalColor = ContextCompat.getColor(context!!, R.color.black99)
                colorFlipPagerTitleView.selectedColor = ContextCompat.getColor(context, R.color.black3)
                // A tap on a title changes the page; the binding below then moves the indicator to
                // it.
                colorFlipPagerTitleView.setOnClickListener {
                    viewPager.currentItem = index
                }
                return colorFlipPagerTitleView
            }

            override fun getIndicator(context: Context?): IPagerIndicator {
                return DotPagerIndicator(context)
            }
        }
        tabLayout.navigator = commonNavigator
        //最后绑定
        ViewPagerHelper.bind(tabLayout, viewPager)
        // Runs after the bind so that a start on any tab but 0 also updates the indicator.
        viewPager.currentItem = page //设置选中页
    }

    override fun initEvent() {

    }

    override fun getData() {

    }
}
