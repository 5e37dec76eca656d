/*
 * Shows every comment for one goods item as swipeable tabs. initView asks the server how many
 * comments each type has, sending the goodsId intent extra. The success callback then adds one
 * title and one EvaluateFragment for each known type, in the order the response lists them. Those
 * two lists feed both the pager adapter and the tab navigator. All of this setup runs inside that
 * single network callback.
 */
package com.sollevia.petshop.view.activity.first

import android.content.Context
import android.graphics.Typeface
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.lzy.okgo.model.Response
import com.sollevia.petshop.R
import com.sollevia.petshop.bean.CommentNumListBean
import com.sollevia.petshop.bean.net.ResponseBean
import com.sollevia.petshop.di.DialogCallback
import com.sollevia.petshop.di.OkUtil
import com.sollevia.petshop.view.adapter.FragmentVPAdapter
import com.sollevia.petshop.view.base.BaseActivity
import com.sollevia.petshop.view.custom.ColorFlipPagerTitleView
import com.sollevia.petshop.view.custom.indicator.DotPagerIndicator
import com.sollevia.petshop.view.fragment.first.EvaluateFragment
import kotlinx.android.synthetic.main.activity_more_evaluate.*
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView

class MoreEvaluateActivity : BaseActivity() {
    /**
     * fragments and titles are parallel lists: index i in each describes the same tab. They are
     * filled only in the success callback, and the adapter and navigator both read them by index.
     */
    private val fragments = ArrayList<Fragment>()
    private val titles = ArrayList<String>()
    /**
     * Stays null until the comment-count response arrives.
     */
    private var adapter: FragmentVPAdapter? = null

    override fun getTitleContent(): String {
        return "全部评价"
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_more_evaluate
    }

    override fun getReturnData(): Boolean {
        return true
    }

    override fun initView() {
        getCommentNum()
    }

    private fun getCommentNum(){
        val map = HashMap<String,String>()
        // The goodsId extra is required: if it is missing, !! throws before any request is sent.
        map["goodsId"] = intent.getStringExtra("goodsId")!!
        OkUtil.getHeaderRequest(
            "http://203.0.113.10:3303/api/goods/getCommentTypeNumber",
            this,
            map,
            object : DialogCallback<ResponseBean<List<CommentNumListBean>>>(this) {
                override fun onSuccess(response: Response<ResponseBean<List<CommentNumListBean>>>) {
                    // One tab per comment type: 0 all, 1 positive, 2 negative, 3 with pictures
                    for (i in response.body().data) {
                        // Types outside 0–3 add nothing. For example, a response of [{type 0,
                        // number 12}, {type 3, number 2}] gives two tabs, "全部(12)" at index 0 and
                        // "有图(2)" at index 1.
                        when (i.type) {
                            0 -> {
                                titles.add("全部(${i.number})")
                                fragments.add(EvaluateFragment.newInstance("0",intent.getStringExtra("goodsId")!!))
                            }
                            1 -> {
                                titles.add("好评(${i.number})")
                                fragments.add(EvaluateFragment.newInstance("1",intent.getStringExtra("goodsId")!!))
                            }
                            2 -> {
                                titles.add("差评(${i.number})")
                                fragments.add(EvaluateFragment.newInstance("2",intent.getStringExtra("goodsId")!!))
                            }
                            3 -> {
                                titles.add("有图(${i.number})")
                                fragments.add(EvaluateFragment.newInstance("3",intent.getStringExtra("goodsId")!!))
                            }
                        }
                    }
                    // Built only after the loop, so the adapter sees the finished lists.
                    adapter = FragmentVPAdapter(
                        supportFragmentManager,
                        fragments,
                        titles
                    )
                    viewPager.adapter = adapter
                    val commonNavigator = CommonNavigator(this@MoreEvaluateActivity)
                    commonNavigator.scrollPivotX = 0.65f
                    // Adjust mode spreads the titles across the bar's width instead of letting
                    // them scroll.
                    commonNavigator.isAdjustMode = true
                    commonNavigator.adapter = object : CommonNavigatorAdapter() {
                        override fun getCount(): Int {
                            // Uses titles.size, which matches fragments.size, so each title index
                            // maps to a page.
                            return titles.size
                        }

                        override fun getTitleView(context: Context?, index: Int): IPagerTitleView {
                            val simplePagerTitleView = ColorFlipPagerTitleView(context)
                            simplePagerTitleView.text = titles[index]
                            simplePagerTitleView.typeface = Typeface.defaultFromStyle(Typeface.BOLD)
                            // Throws if the navigator passes a null context.
                            simplePagerTitleView.normalColor =
                                ContextCompat.getColor(context!!, R.color.black99)
                            simplePagerTitleView.selectedColor =
                                ContextCompat.getColor(context, R.color.black3)
                            simplePagerTitleView.setOnClickListener {
                                // Title index and page index match only because titles and
                                // fragments were added together.
                                viewPager.currentItem = index
                            }
                            return simplePagerTitleView
                        }

                        override fun getIndicator(context: Context?): IPagerIndicator {
                            // Draws DotPagerIndicator as the selection marker under the tabs.
                            return DotPagerIndicator(context)
                        }
                    }
                    tabLayout.navigator = commonNavigator
                    // Binds the pager so swipes move the tab selection. This runs last, after both
                    // the pager adapter and the navigator are set.
                    ViewPagerHelper.bind(tabLayout,viewPager)
                }
            }
        )
    }

    /**
     * Left empty: all wiring happens in the request callback started from initView.
     */
    override fun initEvent() {
    }

    override fun getData() {
    }
}
