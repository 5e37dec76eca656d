/*
 * Shows a paged list of service goods matching a keyword, with a four-option sort bar above it.
 * The fields keyWords, sortIndex and pageIndex are shared by every path into searchServe(): the
 * first load in initView, load-more, the four sort clicks and search(). Each of those paths except
 * load-more resets pageIndex to 1 and re-enables load-more before requesting. The success callback
 * then replaces or appends rows and decides whether another page exists. initView must run before
 * initEvent because the adapter is created there.
 */
package com.sollevia.petshop.view.fragment.first

import android.content.Intent
import android.os.Bundle
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import com.google.gson.Gson
import com.lzy.okgo.model.Response
import com.sollevia.petshop.R
import com.sollevia.petshop.app.PreferencesManger
import com.sollevia.petshop.bean.ServeListBean
import com.sollevia.petshop.bean.net.ResponseBean
import com.sollevia.petshop.di.DialogCallback
import com.sollevia.petshop.di.OkUtil
import com.sollevia.petshop.view.activity.first.GoodsInfoActivity
import com.sollevia.petshop.view.adapter.first.SearchServeRvAdapter
import com.sollevia.petshop.view.base.BaseRxFragment
import kotlinx.android.synthetic.main.fragment_search_result1.view.*

private const val ARG_PARAM1 = "param1"

class SearchServeFragment : BaseRxFragment() {

    /**
     * Read from the arguments in initView and replaced by search(). searchServe() unwraps it with
     * !!, so the fragment must be built through newInstance or given keywords before the first
     * request.
     */
    private var keyWords: String? = null

    /**
     * Ranges over 0..3, one value per sort layout. It picks which single sort key searchServe()
     * sends.
     */
    private var sortIndex = 0

    /**
     * The 1-based page sent as "current". It goes back to 1 for a new keyword or sort, and only
     * advances when the server reports more records than are shown.
     */
    private var pageIndex = 1

    /**
     * Assigned in initView. initEvent and the success callback both read it.
     */
    private lateinit var adapter: SearchServeRvAdapter

    override fun getLayoutId(): Int {
        return R.layout.fragment_search_result1
    }

    override fun initView() {
        keyWords = arguments?.getString(ARG_PARAM1)
        requireView().recyclerView.layoutManager = LinearLayoutManager(context)
        adapter = SearchServeRvAdapter(ArrayList())
        requireView().recyclerView.adapter = adapter
        // Only load-more paging is enabled; there is no pull-to-refresh.
        requireView().refreshLayout.setEnableRefresh(false)
        // These three views get new captions here, while their ids keep the names from the layout.
        requireView().test_sales.text = "好评"
        requireView().text_score.text = "价格"
        requireView().text_price.text = "距离"
        // The first page is requested as soon as the view is set up.
        searchServe()
    }

    override fun initEvent() {
        // Load-more reuses the pageIndex that the previous successful response already advanced.
        requireView().refreshLayout.setOnLoadMoreListener { searchServe() }
        // position indexes adapter.data directly, and the item's id is passed on as a String
        // extra.
        adapter.setOnItemClickListener { _, _, position ->
            startActivity(Intent(context, GoodsInfoActivity::class.java).putExtra("goodsId", adapter.data[position].id.toString()))
        }

        // Every sort handler follows one pattern. Clicking the active option flips its arrow;
        // clicking another option only recolours the labels and makes it active, leaving its arrow
        // as it was. Either way the list reloads from page 1.
        addDisposable(rxClick(requireView().layout_synthesize).subscribe {
            requireView().refreshLayout.setNoMoreData(false)
            pageIndex = 1
            if (sortIndex == 0) {
                // The arrow state is read by comparing constantState with a freshly loaded
                // ic_arrows_down. A match means the arrow points down, so it is switched up.
                if (requireView().image_synthesize.drawable.current.constantState == ContextCompat.getDrawable(context!!, R.mipmap.ic_arrows_down)!!.current.constantState)
                    requireView().image_synthesize.setImageResource(R.mipmap.icon_arrow_up)
                else requireView().image_synthesize.setImageResource(R.mipmap.ic_arrows_down)
            } else {
                requireView().text_synthesize.setTextColor(ContextCompat.getColor(context!!, R.color.mainColor))
                requireView().test_sales.setTextColor(ContextCompat.getColor(context!!, R.color.black3))
                requireView().text_score.setTextColor(ContextCompat.getColor(context!!, R.color.black3))
                requireView().text_price.setTextColor(ContextCompat.getColor(context!!, R.color.black3))
                sortIndex = 0
            }
            searchServe()
        })

        // This layout sets sortIndex 1, which searchServe() sends under the key "score".
        addDisposable(rxClick(requireView().layout_sales).subscribe {
            requireView().refreshLayout.setNoMoreData(false)
            pageIndex = 1
            if (sortIndex == 1) {
                if (requireView().image_sales.drawable.current.constantState == ContextCompat.getDrawable(context!!, R.mipmap.ic_arrows_down)!!.current.constantState)
                    requireView().image_sales.setImageResource(R.mipmap.icon_arrow_up)
                else requireView().image_sales.setImageResource(R.mipmap.ic_arrows_down)
            } else {
                requireView().text_synthesize.setTextColor(ContextCompat.getColor(context!!, R.color.black3))
                requireView().test_sales.setTextColor(ContextCompat.getColor(context!!, R.color.mainColor))
                requireView().text_score.setTextColor(ContextCompat.getColor(context!!, R.color.black3))
                requireView().text_price.setTextColor(ContextCompat.getColor(context!!, R.color.black3))
                sortIndex = 1
            }
            searchServe()
        })

        // This layout sets sortIndex 2, which searchServe() sends under the key "price".
        addDisposable(rxClick(requireView().layout_score).subscribe {
            requireView().refreshLayout.setNoMoreData(false)
            pageIndex = 1
            if (sortIndex == 2) {
                if (requireView().image_score.drawable.current.constantState == ContextCompat.getDrawable(context!!, R.mipmap.ic_arrows_down)!!.current.constantState)
                    requireView().image_score.setImageResource(R.mipmap.icon_arrow_up)
                else requireView().image_score.setImageResource(R.mipmap.ic_arrows_down)
            } else {
                requireView().text_synthesize.setTextColor(ContextCompat.getColor(context!!, R.color.black3))
                requireView().test_sales.setTextColor(ContextCompat.getColor(context!!, R.color.black3))
                requireView().text_score.setTextColor(ContextCompat.getColor(context!!, R.color.mainColor))
                requireView().text_price.setTextColor(ContextCompat.getColor(context!!, R.color.black3))
                sortIndex = 2
            }
            searchServe()
        })

        // This layout sets sortIndex 3, which searchServe() sends under the key "distance".
        addDisposable(rxClick(requireView().layout_price).subscribe {
            requireView().refreshLayout.setNoMoreData(false)
            pageIndex = 1
            if (sortIndex == 3) {
                if (requireView().image_price.drawable.current.constantState == ContextCompat.getDrawable(context!!, R.mipmap.ic_arrows_down)!!.current.constantState)
                    requireView().image_price.setImageResource(R.mipmap.icon_arrow_up)
                else requireView().image_price.setImageResource(R.mipmap.ic_arrows_down)
            } else {
                requireView().text_synthesize.setTextColor(ContextCompat.getColor(context!!, R.color.black3))
                requireView().test_sales.setTextColor(ContextCompat.getColor(context!!, R.color.black3))
                requireView().text_score.setTextColor(ContextCompat.getColor(context!!, R.color.black3))
                requireView().text_price.setTextColor(ContextCompat.getColor(context!!, R.color.mainColor))
                sortIndex = 3
            }
            searchServe()
        })
    }

    /**
     * Entry point for a new keyword from outside the fragment. Resetting paging here makes the
     * response replace the current list.
     */
    fun search(keywords: String) {
        keyWords = keywords
        requireView().refreshLayout.setNoMoreData(false)
        pageIndex = 1
        searchServe()
    }

    /**
     * Builds a JSON body from the current fields, posts it, and merges the result into the
     * adapter.
     */
    private fun searchServe() {
        val map = HashMap<String, Any>()
        map["current"] = pageIndex
        // This throws if no keywords were ever set.
        map["keywords"] = keyWords!!
        map["lat"] = PreferencesManger.getValue("latitude", String::class.java).toString()
        map["lon"] = PreferencesManger.getValue("longitude", String::class.java).toString()
        // size is sent as a String, while current is sent as an Int.
        map["size"] = "10"

        // The sort direction is taken from the arrow icon currently shown next to the active sort option
        when (sortIndex) {
            // Only the key for the active option is added, set to true when its arrow points down.
            // For example, sortIndex 2 with a down arrow adds "price": true.
            0 -> {
                map["isDefault"] = requireView().image_synthesize.drawable.current.constantState == ContextCompat.getDrawable(context!!, R.mipmap.ic_arrows_down)!!.current.constantState
            }
            1 -> {
                map["score"] = requireView().image_sales.drawable.current.constantState == ContextCompat.getDrawable(context!!, R.mipmap.ic_arrows_down)!!.current.constantState
            }
            2 -> {
                map["price"] = requireView().image_score.drawable.current.constantState == ContextCompat.getDrawable(context!!, R.mipmap.ic_arrows_down)!!.current.constantState
            }
            3 -> {
                map["distance"] = requireView().image_price.drawable.current.constantState == ContextCompat.getDrawable(context!!, R.mipmap.ic_arrows_down)!!.current.constantState
            }
        }

        // The map is serialised with Gson and posted as the request body. DialogCallback receives
        // the fragment's context.
        OkUtil.postHeaderRequest(
            "http://203.0.113.10:3303/api/homePage/searchServiceGoods", this,
            Gson().toJson(map),
            object :
                DialogCallback<ResponseBean<ServeListBean>>(context) {

                // Runs after success or failure, so the load-more footer is closed in both cases.
                override fun onFinish() {
                    super.onFinish()
                    requireView().refreshLayout.closeHeaderOrFooter()
                }

                override fun onSuccess(response: Response<ResponseBean<ServeListBean>>) {
                    // Page 1 means a new keyword or sort, so the old rows are dropped before the
                    // new ones are added.
                    if (pageIndex == 1) adapter.data.clear()

                    // The check runs before addData, so it counts the rows already shown plus the
                    // incoming ones. With total 25, 20 shown and 5 arriving, 25 ≥ 25 ends paging.
                    // With 10 shown and 10 arriving, 20 < 25, so pageIndex moves from 2 to 3.
                    if (adapter.data.size + response.body().data.records!!.size >= response.body().data.total.toInt()) {
                        requireView().refreshLayout.finishLoadMoreWithNoMoreData()
                    } else {
                        pageIndex += 1
                    }
                    adapter.addData(response.body().data.records!!)
                }

            })
    }

    /**
     * newInstance stores the keywords under ARG_PARAM1, which initView reads back.
     */
    companion object {
        @JvmStatic
        fun newInstance(keywords: String) =
            SearchServeFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, keywords)
                }
            }
    }
}
