/*
 * Shows the user's collected items in six swipeable pages, one fragment per category. A bold title
 * strip above the pages is kept in sync with the ViewPager through MagicIndicator. The labels in
 * tab and the entries in fragments are paired by index. A click on title_back finishes the
 * activity. getData is empty, so the activity itself loads nothing.
 */
package com.sollevia.petshop.view.activity.mine

import android.content.Context
import android.graphics.Typeface
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.sollevia.petshop.R
import com.sollevia.petshop.view.adapter.FragmentVPAdapter
import com.sollevia.petshop.view.base.BaseActivity
import com.sollevia.petshop.view.custom.ColorFlipPagerTitleView
import com.sollevia.petshop.view.custom.indicator.DotPagerIndicator
import com.sollevia.petshop.view.fragment.mine.collect.CollectArticleFragment
import com.sollevia.petshop.view.fragment.mine.collect.CollectGoodsFragment
import com.sollevia.petshop.view.fragment.mine.collect.CollectPetFragment
import com.sollevia.petshop.view.fragment.mine.collect.CollectServeFragment
import com.sollevia.petshop.view.fragment.mine.collect.CollectShopFragment
import com.sollevia.petshop.view.fragment.mine.collect.CollectVideoFragment
import kotlinx.android.synthetic.main.activity_my_collect.*
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView

class MyCollectActivity : BaseActivity() {

    private var adapter: FragmentVPAdapter? = null
    /**
     * Filled only in initView. Its order must match the tab labels exactly.
     */
    private val fragments = mutableListOf<Fragment>()

    override fun getLayoutId(): Int {
        return R.layout.activity_my_collect
    }

    override fun initView() {
        // The labels read goods, pets, services, shops, articles and videos, which is the order
        // the fragments are added below.
        var tab = mutableListOf("商品", "宠物", "服务", "店铺", "文章", "视频");
        // Each fragment is created without arguments. Any filtering per category lives in the
        // fragment class itself.
        fragments.add(CollectGoodsFragment())
        fragments.add(CollectPetFragment())
        fragments.add(CollectServeFragment())
        fragments.add(CollectShopFragment())
        fragments.add(CollectArticleFragment())
        fragments.add(CollectVideoFragment())
        // FragmentVPAdapter pairs fragments and tab by position, so page 3 shows
        // CollectShopFragment under the shops label.
        adapter = FragmentVPAdapter(supportFragmentManager, fragments, tab)
        viewPager.adapter = adapter
        val commonNavigator = CommonNavigator(this)
        commonNavigator.scrollPivotX = 0.65f
        // Adjust mode lays the six titles out evenly across the strip's width instead of scrolling
        // them.
        commonNavigator.isAdjustMode = true
        commonNavigator.adapter = object : CommonNavigatorAdapter() {
            override fun getCount(): Int {
                // The title count comes from tab while the pages come from fragments. Adding a
                // category means adding both, or the titles and pages fall out of step.
                return tab.size
            }

            override fun getTitleView(context: Context?, index: Int): IPagerTitleView {
                val colorTransitionPagerTitleView = ColorFlipPagerTitleView(context)
                colorTransitionPagerTitleView.text = tab[index]
                colorTransitionPagerTitleView.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
                colorTransitionPagerTitleView.normalColor =
                    ContextCompat.getColor(context!!, R.color.black99)
                colorTransitionPagerTitleView.selectedColor =
                    ContextCompat.getColor(context, R.color.black3)
                // A tap selects the page at the title's index, for example "视频" selects page 5.
                colorTransitionPagerTitleView.setOnClickListener { viewPager.currentItem = index }
                return colorTransitionPagerTitleView
            }

            override fun getIndicator(context: Context?): IPagerIndicator {
                return DotPagerIndicator(context)
            }
        }
        tabLayout.navigator = commonNavigator
        // bind forwards the ViewPager's scroll and selection events to tabLayout, so the selected
        // title and dot follow swipes as well as taps.
        ViewPagerHelper.bind(tabLayout, viewPager)
    }

    override fun initEvent() {
        // The back click closes the activity. The subscription is kept through addDisposable.
        addDisposable(rxClick(title_back).subscribe {
            finish()
        })
    }

    override fun getData() {
    }

    override fun getReturnData() = true
    override fun getTitleContent(): String {
        return "我的收藏"
    }

}
