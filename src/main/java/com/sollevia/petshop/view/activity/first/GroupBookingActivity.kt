/*
 * Builds a screen of six identically titled tabs, each backed by its own new GroupBookingFragment.
 * The titles list drives everything: its size sets the number of fragments, the adapter's pages
 * and the navigator's tab count, so these three stay in step only while they are all built from
 * that list. A CommonNavigator draws the tab titles inside the MagicIndicator, and
 * ViewPagerHelper.bind passes the pager's scroll and page changes to it. Tapping a title sets the
 * pager's current item, so selection flows both ways. initView must assign the lateinit adapter
 * before anything reads it, or Kotlin throws UninitializedPropertyAccessException.
 */
package com.sollevia.petshop.view.activity.first

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.view.View

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager

import com.gyf.immersionbar.ImmersionBar
import com.sollevia.petshop.R
import com.sollevia.petshop.view.adapter.FragmentVPAdapter
import com.sollevia.petshop.view.base.BaseActivity
import com.sollevia.petshop.view.custom.ColorFlipPagerTitleView
import com.sollevia.petshop.view.custom.indicator.WhiteDotPagerIndicator
import com.sollevia.petshop.view.fragment.first.GroupBookingFragment

import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView

class GroupBookingActivity : BaseActivity() {
    /**
     * Assigned only in initView; it pairs the fragments list with the titles list for the
     * ViewPager.
     */
    private lateinit var adapter: FragmentVPAdapter
    /**
     * Filled in initView with one fragment per title and never cleared, so it holds six fragments
     * after one initView call.
     */
    private val fragments: MutableList<Fragment> = ArrayList()

    override fun getLayoutId(): Int {
        return R.layout.activity_group_booking
    }

    override fun initView() {
        // Hides the base class's title bar, since this screen uses its own back view,
        // title_layout_back.
        getTitleLayout().visibility = View.GONE
        // With fitsSystemWindows(false) and a transparent status bar, content draws under the
        // status bar, which uses light icons.
        ImmersionBar.with(this).fitsSystemWindows(false)
            .statusBarColor(R.color.transparent).statusBarDarkFont(false).transparentStatusBar()
            .init()
        val titles = ArrayList<String>()
        titles.add("2级分类")
        titles.add("2级分类")
        titles.add("2级分类")
        titles.add("2级分类")
        titles.add("2级分类")
        titles.add("2级分类")
        // Adds one fragment per title index, so for six titles the list gets six fragments in
        // matching order.
        for (i in titles.indices) {
            fragments.add(
                GroupBookingFragment.newInstance("", "")
            )
        }
        adapter = FragmentVPAdapter(
            supportFragmentManager,
            fragments,
            titles
        )
        // Each findViewById call looks the pager up again by id rather than caching it.
        findViewById<ViewPager>(R.id.viewPager).adapter = adapter
        val commonNavigator = CommonNavigator(this)
        // Sets the fraction of the navigator's width that the library uses as the scroll pivot for
        // the selected title.
        commonNavigator.scrollPivotX = 0.65f
        commonNavigator.adapter = object : CommonNavigatorAdapter() {
            override fun getCount(): Int {
                return titles.size
            }

            // Called once per index below getCount, that is for 0 to 5, to build the matching
            // title view.
            override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                val colorFlipPagerTitleView = ColorFlipPagerTitleView(context)
                colorFlipPagerTitleView.text = titles[index]
                colorFlipPagerTitleView.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
                // ARGB hex: alpha 0xCC is 204 of 255, so unselected titles are about 80 percent
                // opaque white, while selected titles are plain white.
                colorFlipPagerTitleView.normalColor = Color.parseColor("#ccffffff")
                colorFlipPagerTitleView.selectedColor =
                    ContextCompat.getColor(this@GroupBookingActivity, R.color.white)
                // The tap only moves the pager, and the bound helper then updates the indicator's
                // highlight.
                colorFlipPagerTitleView.setOnClickListener(
                    View.OnClickListener { findViewById<ViewPager>(R.id.viewPager).currentItem = index })
                return colorFlipPagerTitleView
            }

            override fun getIndicator(context: Context): IPagerIndicator {
                return WhiteDotPagerIndicator(context)
            }
        }
        findViewById<MagicIndicator>(R.id.tabLayout).navigator = commonNavigator

        // Without this binding, swiping the pager would not move the indicator or change its
        // colours.
        ViewPagerHelper.bind(
            findViewById(R.id.tabLayout),
            findViewById(R.id.viewPager)
        )
    }

    override fun initEvent() {
        // The back view finishes the activity, and the click subscription is handed to
        // addDisposable.
        addDisposable(rxClick(findViewById(R.id.title_layout_back)).subscribe { finish() })
    }

    /**
     * Loads nothing, because all pages are set up in initView.
     */
    override fun getData() {

    }

    /**
     * Returns an empty title, since the title bar is hidden in initView.
     */
    override fun getTitleContent(): String {
        return ""
    }

    override fun getReturnData(): Boolean {
        return true
    }
}
