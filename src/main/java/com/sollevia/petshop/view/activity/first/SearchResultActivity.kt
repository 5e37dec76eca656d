/*
 * Shows search results for a keyword passed in the starting intent, split across four pages in a
 * ViewPager, one per search fragment. initView builds each fragment with the keyword and a
 * matching list of tab titles, then links a MagicIndicator tab strip to the pager so that taps and
 * swipes stay in step. initEvent lets the user edit the keyword in place. Pressing the keyboard
 * action reruns the search only on the page now shown, through that fragment's search method. The
 * fragments list is shared by both methods, so initView must run before any editor action is
 * handled.
 */
package com.sollevia.petshop.view.activity.first

import android.content.Context
import android.graphics.Typeface
import android.view.View
import android.widget.EditText
import android.widget.ImageView

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.viewpager.widget.ViewPager

import com.hjq.toast.ToastUtils
import com.jakewharton.rxbinding4.widget.editorActions
import com.jakewharton.rxbinding4.widget.textChanges
import com.sollevia.petshop.R
import com.sollevia.petshop.utils.ComMethod
import com.sollevia.petshop.view.adapter.FragmentVPAdapter
import com.sollevia.petshop.view.base.BaseActivity
import com.sollevia.petshop.view.custom.ColorFlipPagerTitleView
import com.sollevia.petshop.view.custom.indicator.DotPagerIndicator
import com.sollevia.petshop.view.fragment.first.SearchGoodsFragment
import com.sollevia.petshop.view.fragment.first.SearchPetFragment
import com.sollevia.petshop.view.fragment.first.SearchServeFragment
import com.sollevia.petshop.view.fragment.first.SearchShopFragment

import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView

class SearchResultActivity : BaseActivity() {
    /**
     * Current search text; it starts as the intent value and is replaced each time the user
     * submits a non-blank keyword.
     */
    private var keyWords = ""
    private lateinit var adapter: FragmentVPAdapter
    /**
     * Pages in display order; initEvent relies on indices 0 to 3 holding the four fragment types
     * in the order initView adds them.
     */
    private val fragments = ArrayList<Fragment>()
    override fun getLayoutId(): Int {
        return R.layout.activity_search_result
    }

    override fun initView() {
        titleLayout.visibility = View.GONE
        // The starting intent must carry a "keywords" string; if it is absent, the !! throws and
        // the screen fails to open.
        keyWords = intent.getStringExtra("keywords")!!
        val editText = findViewById<EditText>(R.id.edit_text)
        editText.setText(keyWords)
        // Tab titles, one per fragment and in the same order, so the title at index i labels
        // fragments[i].
        val list = ArrayList<String>()
        list.add("商品")
        list.add("宠物")
        list.add("服务")
        list.add("店铺")

        fragments.add(SearchGoodsFragment.newInstance(keyWords))
        fragments.add(SearchPetFragment.newInstance(keyWords))
        fragments.add(SearchServeFragment.newInstance(keyWords))
        fragments.add(SearchShopFragment.newInstance(keyWords))

        adapter = FragmentVPAdapter(supportFragmentManager, fragments,list)

        val viewPager = findViewById<ViewPager>(R.id.viewPager)
        viewPager.adapter = adapter
        val commonNavigator = CommonNavigator(this)
        commonNavigator.scrollPivotX = 0.65f
        commonNavigator.isAdjustMode = true
        // Builds the tab strip: getCount follows the title list, and each title view is created on
        // demand for its index with its own colours and click handler.
        commonNavigator.adapter = object : CommonNavigatorAdapter() {
            override fun getCount(): Int {
                return list.size
            }

            override fun getTitleView(context: Context, index: Int): IPagerTitleView {
                val colorFlipPagerTitleView = ColorFlipPagerTitleView(context)
                colorFlipPagerTitleView.text = list[index]
                colorFlipPagerTitleView.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
                colorFlipPagerTitleView.normalColor = ContextCompat.getColor(context, R.color.black99)
                colorFlipPagerTitleView.selectedColor = ContextCompat.getColor(context, R.color.black3)
                // Tapping a tab switches the pager to that page, and the binding below then moves
                // the indicator.
                colorFlipPagerTitleView.setOnClickListener {
                    val viewPager = findViewById<ViewPager>(R.id.viewPager)
                    viewPager.currentItem = index
                }
                return colorFlipPagerTitleView
            }

            override fun getIndicator(context: Context): IPagerIndicator? {
                return DotPagerIndicator(context)
            }
        }
        val tabLayout = findViewById<MagicIndicator>(R.id.tabLayout)
        tabLayout.navigator = commonNavigator
        // Forwards the pager's scroll and selection events to the tab strip, so swiping also
        // changes the highlighted tab.
        ViewPagerHelper.bind(findViewById(R.id.tabLayout), findViewById(R.id.viewPager))
    }

    override fun initEvent() {
        rxClick(findViewById(R.id.title_back)).subscribe {
            finish()
        }.run { addDisposable(this) }
        rxClick(findViewById(R.id.title_end)).subscribe {
            finish()
        }.run { addDisposable(this) }
        // Shows the clear button only while the trimmed text is non-blank; textChanges also emits
        // the current text on subscribe, so the button matches the keyword already set in
        // initView.
        findViewById<EditText>(R.id.edit_text).textChanges().subscribe {
            if (ComMethod.isBlank(findViewById<EditText>(R.id.edit_text).text.toString().trim())) {
                findViewById<ImageView>(R.id.image_clear).visibility = View.GONE
            } else {
                findViewById<ImageView>(R.id.image_clear).visibility = View.VISIBLE
            }
        }.run { addDisposable(this) }
        rxClick(findViewById(R.id.image_clear)).subscribe {
            findViewById<EditText>(R.id.edit_text).setText("")
        }.run { addDisposable(this) }
        // On a keyboard action, blank input shows a toast and stops; otherwise the new keyword is
        // stored and passed only to the visible page, e.g. with page 2 showing, only fragments[2]
        // runs a search.
        findViewById<EditText>(R.id.edit_text).editorActions().subscribe {
            if (ComMethod.isBlank(findViewById<EditText>(R.id.edit_text).text.toString())){
                ToastUtils.show("请输入关键字")
                return@subscribe
            }
            keyWords = findViewById<EditText>(R.id.edit_text).text.toString()
            // Each cast depends on the order of fragments in initView; reordering that list
            // without changing these branches would throw ClassCastException.
            when(findViewById<ViewPager>(R.id.viewPager).currentItem){
                0 -> (fragments[0] as SearchGoodsFragment).search(keyWords)
                1 -> (fragments[1] as SearchPetFragment).search(keyWords)
                2 -> (fragments[2] as SearchServeFragment).search(keyWords)
                3 -> (fragments[3] as SearchShopFragment).search(keyWords)
            }
        }.run { addDisposable(this) }
    }

    override fun getData() {

    }

    override fun getTitleContent(): String {
        return ""
    }

    override fun getReturnData(): Boolean {
        return true
    }
}
