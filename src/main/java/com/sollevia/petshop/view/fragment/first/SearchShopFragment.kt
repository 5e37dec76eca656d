/*
 * Shows paged shop search results for one keyword and lets the user reorder them by one of four
 * sort columns. The keyword comes from the newInstance arguments or from search(). initView builds
 * the list and sends the first request, and initEvent wires load-more, item taps and the four sort
 * headers. The shared fields keyWords, sortIndex and pageIndex, together with the arrow image of
 * the active column, feed searchShop. searchShop posts them as JSON, and its callback either
 * replaces or extends the adapter data.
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
import com.sollevia.petshop.bean.ShopListBean
import com.sollevia.petshop.bean.net.ResponseBean
import com.sollevia.petshop.di.DialogCallback
import com.sollevia.petshop.di.OkUtil
import com.sollevia.petshop.view.activity.first.ShopInfoActivity
import com.sollevia.petshop.view.adapter.first.SearchShopRvAdapter
import com.sollevia.petshop.view.base.BaseRxFragment

import kotlinx.android.synthetic.main.fragment_search_result1.*

import kotlin.jvm.JvmStatic

/**
 * Bundle key under which newInstance stores the keyword and initView reads it back.
 */
private const val ARG_PARAM1 = "param1"

class SearchShopFragment : BaseRxFragment() {

    companion object {
        @JvmStatic
        fun newInstance(keywords:String) =
            SearchShopFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_PARAM1,keywords)
                }
            }
    }

    /**
     * Lateinit, created in initView; initEvent and the response callback both use it, so initView
     * must run before either.
     */
    private lateinit var adapter: SearchShopRvAdapter

    private var keyWords:String ?= null

    /**
     * Active sort column: 0 synthesize, 1 sales, 2 score, 3 price header. searchShop uses it to
     * choose which single sort flag goes into the request.
     */
    private var sortIndex = 0

    /**
     * Next page number to request, starting at 1. Only onSuccess advances it, and every change to
     * the query resets it to 1.
     */
    private var pageIndex = 1

    override fun initView() {
        arguments?.let {
            keyWords=it.getString(ARG_PARAM1)
        }
        recyclerView.layoutManager = LinearLayoutManager(context)
        adapter = SearchShopRvAdapter(ArrayList())
        recyclerView.adapter = adapter
        // Pull-to-refresh is off, so only load-more at the bottom fetches further pages.
        refreshLayout.setEnableRefresh(false)
        test_sales.text = "销量"
        text_score.text = "好评"
        text_price.text = "距离"
        // The first request is sent here, so keyWords must already hold the argument read above.
        searchShop()
    }

    override fun initEvent() {
        refreshLayout.setOnLoadMoreListener {
            searchShop()
        }
        // Opens the shop details screen, passing the tapped record's id as the string extra
        // "storeId".
        adapter.setOnItemClickListener { _, _, position ->
            startActivity(
                Intent(context, ShopInfoActivity::class.java)
                    .putExtra("storeId", adapter.data[position].id.toString())
            )
        }

        // Each header handler works the same way. Tapping the already active column flips its
        // arrow between down and up. Tapping any other column highlights its label, makes it
        // active and leaves its arrow as last shown. In both cases the no-more-data flag is
        // cleared and paging restarts at 1.
        addDisposable(rxClick(layout_synthesize).subscribe {
            refreshLayout.setNoMoreData(false)
            pageIndex = 1
            if (sortIndex == 0) {
                // The arrow direction is read by comparing the drawable's constant state with a
                // freshly loaded ic_arrows_down. searchShop uses the same comparison to build the
                // request flag.
                if (image_synthesize.drawable.current.constantState == ContextCompat.getDrawable(
                            context!!,
                            R.mipmap.ic_arrows_down
                        )!!.current.constantState
                    )image_synthesize.setImageResource(R.mipmap.icon_arrow_up)
                else image_synthesize.setImageResource(R.mipmap.ic_arrows_down)
            } else {
                text_synthesize.setTextColor(context?.let { ContextCompat.getColor(it, R.color.mainColor) }!!)
                test_sales.setTextColor(context?.let { ContextCompat.getColor(it, R.color.black3) }!!)
                text_score.setTextColor(context?.let { ContextCompat.getColor(it, R.color.black3) }!!)
                text_price.setTextColor(context?.let { ContextCompat.getColor(it, R.color.black3) }!!)
                sortIndex = 0
            }
            searchShop()
        })
        // Same toggle-or-select logic, for column 1.
        addDisposable(rxClick(layout_sales).subscribe {
            refreshLayout.setNoMoreData(false)
            pageIndex = 1
            if (sortIndex == 1) {
                if (image_sales.drawable.current.constantState == ContextCompat.getDrawable(
                            context!!,
                            R.mipmap.ic_arrows_down
                        )!!.current.constantState
                    )image_sales.setImageResource(R.mipmap.icon_arrow_up)
                else image_sales.setImageResource(R.mipmap.ic_arrows_down)
            } else {
                text_synthesize.setTextColor(context?.let { ContextCompat.getColor(it, R.color.black3) }!!)
                test_sales.setTextColor(context?.let { ContextCompat.getColor(it, R.color.mainColor) }!!)
                text_score.setTextColor(context?.let { ContextCompat.getColor(it, R.color.black3) }!!)
                text_price.setTextColor(context?.let { ContextCompat.getColor(it, R.color.black3) }!!)
                sortIndex = 1
            }
            searchShop()
        })
        // Same toggle-or-select logic, for column 2.
        addDisposable(rxClick(layout_score).subscribe {
            refreshLayout.setNoMoreData(false)
            pageIndex = 1
            if (sortIndex == 2) {
                if (image_score.drawable.current.constantState == ContextCompat.getDrawable(
                            context!!,
                            R.mipmap.ic_arrows_down
                        )!!.current.constantState
                    )image_score.setImageResource(R.mipmap.icon_arrow_up)
                else image_score.setImageResource(R.mipmap.ic_arrows_down)
            } else {
                text_synthesize.setTextColor(context?.let { ContextCompat.getColor(it, R.color.black3) }!!)
                test_sales.setTextColor(context?.let { ContextCompat.getColor(it, R.color.black3) }!!)
                text_score.setTextColor(context?.let { ContextCompat.getColor(it, R.color.mainColor) }!!)
                text_price.setTextColor(context?.let { ContextCompat.getColor(it, R.color.black3) }!!)
                sortIndex = 2
            }
            searchShop()
        })
        // Same toggle-or-select logic, for column 3, which sends the "distance" key.
        addDisposable(rxClick(layout_price).subscribe {
            refreshLayout.setNoMoreData(false)
            pageIndex = 1
            if (sortIndex == 3) {
                if (image_price.drawable.current.constantState == ContextCompat.getDrawable(
                            context!!,
                            R.mipmap.ic_arrows_down
                        )!!.current.constantState
                    )image_price.setImageResource(R.mipmap.icon_arrow_up)
                else image_price.setImageResource(R.mipmap.ic_arrows_down)
            } else {
                text_synthesize.setTextColor(context?.let { ContextCompat.getColor(it, R.color.black3) }!!)
                test_sales.setTextColor(context?.let { ContextCompat.getColor(it, R.color.black3) }!!)
                text_score.setTextColor(context?.let { ContextCompat.getColor(it, R.color.black3) }!!)
                text_price.setTextColor(context?.let { ContextCompat.getColor(it, R.color.mainColor) }!!)
                sortIndex = 3
            }
            searchShop()
        })

    }

    /**
     * 查询店铺
     */
    fun search(keywords: String){
        // Replaces the keyword and reruns the search from page 1, keeping the current sort column
        // and arrow direction.
        keyWords=keywords
        refreshLayout.setNoMoreData(false)
        pageIndex = 1
        searchShop()
    }

    private fun searchShop() {

        // Request body holds the page, keyword, stored latitude and longitude as strings, the page
        // size and one sort flag.
        val map = hashMapOf<String,Any>()
        map["current"] = pageIndex
        map["keywords"] = keyWords!!
        map["lat"] = PreferencesManger.getValue("latitude",String::class.java).toString()
        map["lon"] = PreferencesManger.getValue("longitude",String::class.java).toString()
        // Page size 10, sent as a string; onSuccess checks the running count against the server's
        // total, not against this size.
        map["size"] = "10"
        // Only the active column's key is added. It is true when that column shows ic_arrows_down
        // and false otherwise; for example, sortIndex 2 with an up arrow sends "score": false.
        when(sortIndex) {
            0 -> {
                map["isDefault"] = image_synthesize.drawable.current.constantState == ContextCompat.getDrawable(
                                context!!,
                                R.mipmap.ic_arrows_down
                            )!!.current.constantState
            }
            1 -> {
                map["sales"] =
                    image_sales.drawable.current.constantState == ContextCompat.getDrawable(
                            context!!,
                            R.mipmap.ic_arrows_down
                        )!!.current.constantState
            }
            2 -> {
                map["score"] =
                    image_score.drawable.current.constantState == ContextCompat.getDrawable(
                            context!!,
                            R.mipmap.ic_arrows_down
                        )!!.current.constantState
            }
            3 -> {
                map["distance"] =
                    image_price.drawable.current.constantState == ContextCompat.getDrawable(
                            context!!,
                            R.mipmap.ic_arrows_down
                        )!!.current.constantState
            }
        }
        OkUtil.postHeaderRequest(
            "http://203.0.113.10:3303/api/homePage/searchStore",
            this@SearchShopFragment, Gson().toJson(map),
            object : DialogCallback<ResponseBean<ShopListBean>>(context) {
                override fun onSuccess(response: Response<ResponseBean<ShopListBean>>) {
                    // Page 1 replaces old results. The clear comes before the count check, so the
                    // check only counts records of the current query.
                    if (pageIndex == 1) {
                        adapter.data.clear()
                    }
                    // Records are appended after this check, so size is the count before
                    // appending. With total 25: page 1 gives 0+10<25 and pageIndex becomes 2; page
                    // 2 gives 10+10<25 and it becomes 3; page 3 gives 20+5≥25, so loading stops
                    // and pageIndex stays 3.
                    if (adapter.data.size + response.body().data.records!!.size >= response.body().data.total.toInt()) {
                        refreshLayout.finishLoadMoreWithNoMoreData()
                    } else {
                        pageIndex++
                    }
                    adapter.addData(response.body().data.records!!)
                }

                // Ends the footer's loading state when the request finishes, without touching the
                // data.
                override fun onFinish() {
                    super.onFinish()
                    refreshLayout.closeHeaderOrFooter()
                }
            })
    }

    /**
     * Layout whose synthetic view ids (recyclerView, refreshLayout, the headers and their images)
     * are used throughout.
     */
    override fun getLayoutId(): Int {
        return R.layout.fragment_search_result1
    }
}
