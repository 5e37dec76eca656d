/*
 * Builds the message tab: two child pages in a ViewPager under a MagicIndicator bar of bold,
 * colour-flipping titles with a dot indicator, set in adjust mode. initView makes the pages, the
 * adapter and the navigator, then binds the bar to the pager so that swipes and title taps stay in
 * step. One local title list feeds both the adapter and the navigator's count, so pages and titles
 * are matched by index. initEvent opens the service screen from the message icon.
 */
package com.sollevia.petshop.view.fragment.main

import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager

import com.sollevia.petshop.R
import com.sollevia.petshop.utils.ComMethod
import com.sollevia.petshop.view.activity.mine.setup.ServiceActivity
import com.sollevia.petshop.view.adapter.FragmentVPAdapter
import com.sollevia.petshop.view.base.BaseRxFragment
import com.sollevia.petshop.view.custom.ColorFlipPagerTitleView
import com.sollevia.petshop.view.custom.indicator.DotPagerIndicator
import com.sollevia.petshop.view.fragment.msg.ForthwithMsgFragment
import com.sollevia.petshop.view.fragment.msg.SystemMsgFragment

import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView

/**
 * 消息界面 - 即时消息 - 系统消息
 */
class MsgFragment : BaseRxFragment() {

    /**
     * Child pages in title order. FragmentVPAdapter pairs each page with the title at the same
     * index.
     */
    private val fragments = ArrayList<Fragment>()
    private lateinit var adapter: FragmentVPAdapter

    override fun initView() {
        // Pushes the title row down by the status bar height so it is not drawn beneath the status
        // bar.
        requireView()!!.findViewById<LinearLayout>(R.id.title_layout).setPadding(0,
            ComMethod.getStateBarHeight(context), 0, 0)

        val list = ArrayList<String>()
        list.add("即时消息")
        list.add("系统消息")

        // fragments is a field: initView runs again each time the tab host makes the tab's view again
        fragments.clear()
        // Both pages are built with plain constructors, so neither receives an arguments bundle.
        fragments.add(ForthwithMsgFragment())
        fragments.add(SystemMsgFragment())
        // childFragmentManager makes the two pages children of this fragment rather than of the
        // activity.
        adapter = FragmentVPAdapter(childFragmentManager, fragments, list)

        val viewPager: ViewPager = requireView()!!.findViewById(R.id.viewPager)
        viewPager.adapter = adapter

        val commonNavigator = CommonNavigator(context)
        commonNavigator.scrollPivotX = 0.65f
        // Adjust mode spreads the two titles over the bar's full width instead of placing them in
        // a scrolling row.
        commonNavigator.isAdjustMode = true
        commonNavigator.adapter = object : CommonNavigatorAdapter() {
            override fun getCount(): Int {
                return list.size
            }

            // The navigator calls this once for each index. Each title shows list[index] in bold
            // and swaps between the two colour resources as the selection moves.
            override fun getTitleView(
                context: Context?,
                index: Int
            ): IPagerTitleView? {
                val colorFlipPagerTitleView = ColorFlipPagerTitleView(context)
                colorFlipPagerTitleView.text = list[index]
                colorFlipPagerTitleView.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
                colorFlipPagerTitleView.normalColor = ContextCompat.getColor(context!!,
                    R.color.black99)
                colorFlipPagerTitleView.selectedColor = ContextCompat.getColor(context,
                    R.color.black3)
                // A tap selects the pager page with the same index as the title, looking up the
                // pager at tap time.
                colorFlipPagerTitleView.setOnClickListener { v: View? ->
                    val vp = requireView()!!.findViewById<ViewPager>(R.id.viewPager)
                    vp.currentItem = index
                }

                return colorFlipPagerTitleView
            }

            override fun getIndicator(context: Context?): IPagerIndicator? {   //指示器
                return DotPagerIndicator(context)
            }
        }

        val magicIndicator: MagicIndicator = requireView()!!.findViewById(R.id.tabLayout)
        magicIndicator.setNavigator(commonNavigator)
        // Links the pager's scroll and selection to the indicator so the dot and title colours
        // follow swipes.
        ViewPagerHelper.bind(requireView()!!.findViewById(R.id.tabLayout),
            requireView()!!.findViewById(R.id.viewPager))

    }

    override fun initEvent() {
        // The click stream from the message icon is handed to addDisposable together with the
        // fragment's other subscriptions.
        addDisposable(rxClick(requireView()!!.findViewById<ImageView>(R.id.image_msg)).subscribe {
            startActivity(Intent(context, ServiceActivity::class.java))
        })
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_msg
    }
}
