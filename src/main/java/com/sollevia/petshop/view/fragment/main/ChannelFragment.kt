/*
 * Builds the channel tab: three child pages in a ViewPager under a MagicIndicator bar of bold,
 * colour-flipping titles with a dot indicator. initView makes the pages, the adapter and the
 * navigator, then binds the bar to the pager so that swipes move the selection and title taps move
 * the pager. One local title list feeds both the adapter and the navigator's count, so pages and
 * titles are matched by index. initEvent only wires the search box to the search screen.
 */
package com.sollevia.petshop.view.fragment.main

import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.view.View
import android.widget.LinearLayout

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager

import com.aries.ui.view.radius.RadiusLinearLayout
import com.sollevia.petshop.R
import com.sollevia.petshop.utils.ComMethod
import com.sollevia.petshop.view.activity.first.SearchActivity
import com.sollevia.petshop.view.adapter.FragmentVPAdapter
import com.sollevia.petshop.view.base.BaseRxFragment
import com.sollevia.petshop.view.custom.ColorFlipPagerTitleView
import com.sollevia.petshop.view.custom.indicator.DotPagerIndicator
import com.sollevia.petshop.view.fragment.channel.ChannelArticleFragment
import com.sollevia.petshop.view.fragment.channel.ChannelAttentionFragment
import com.sollevia.petshop.view.fragment.channel.ChannelVideoFragment

import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView

/**
 * 频道界面 - 关注 - 视频 - 文章
 */
class ChannelFragment : BaseRxFragment() {

    /**
     * Child pages in tab order. FragmentVPAdapter receives both this list and the title list, so
     * each page must sit at the same index as its title.
     */
    private val fragments = ArrayList<Fragment>()
    private lateinit var adapter: FragmentVPAdapter

    override fun initView() {
        // Pushes the title row down by the status bar height so it is not drawn beneath the status
        // bar.
        requireView()!!.findViewById<LinearLayout>(R.id.title_layout).setPadding(0,
            ComMethod.getStateBarHeight(context), 0, 0)

        // Titles in tab order. getCount reads this list's size, so a title added here without a
        // matching page in fragments gives the bar more tabs than the pager has pages.
        val list = ArrayList<String>()
        list.add("关注")
        list.add("视频")
        list.add("文章")

        // fragments is a field: initView runs again each time the tab host makes the tab's view again
        fragments.clear()
        fragments.add(ChannelAttentionFragment.newInstance("", ""))
        fragments.add(ChannelVideoFragment.newInstance("", ""))
        fragments.add(ChannelArticleFragment.newInstance("", ""))
        // childFragmentManager makes the pages children of this fragment rather than of the
        // activity.
        adapter = FragmentVPAdapter(childFragmentManager, fragments, list)

        val viewPager: ViewPager = requireView()!!.findViewById(R.id.viewPager)
        viewPager.adapter = adapter

        val commonNavigator = CommonNavigator(context)
        commonNavigator.scrollPivotX = 0.65f
        commonNavigator.adapter = object : CommonNavigatorAdapter() {
            override fun getCount(): Int {
                return list.size
            }

            // The navigator calls this once for each index from 0 to getCount()-1. Each title
            // shows list[index] in bold and switches between the normalColor and selectedColor
            // resources as the selection moves.
            override fun getTitleView(
                context: Context?,
                index: Int
            ): IPagerTitleView? {
                val colorFlipPagerTitleView = ColorFlipPagerTitleView(context)
                colorFlipPagerTitleView.text = list[index]
                colorFlipPagerTitleView.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
                colorFlipPagerTitleView.normalColor = ContextCompat.getColor(context!!, R.color.black99)
                colorFlipPagerTitleView.selectedColor = ContextCompat.getColor(context, R.color.black3)
                // A tap selects the pager page with the same index as the title. The pager is
                // looked up when the tap happens rather than being captured.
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
        // Forwards the pager's scroll and selection callbacks to the indicator, which keeps the
        // dot and the title colours in step with swipes.
        ViewPagerHelper.bind(requireView()!!.findViewById(R.id.tabLayout),
            requireView()!!.findViewById(R.id.viewPager))

    }

    override fun initEvent() {
        // The click stream from the search box is handed to addDisposable together with the
        // fragment's other subscriptions.
        addDisposable(rxClick(requireView()!!.findViewById<RadiusLinearLayout>(R.id.search_layout)).subscribe {
            startActivity(Intent(context, SearchActivity::class.java))
        })
    }

    override fun getLayoutId() = R.layout.fragment_channel
}
