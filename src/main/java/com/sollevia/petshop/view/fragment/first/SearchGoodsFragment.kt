/*
 * Shows goods that match a keyword search in a two-column grid, with four sort headers and paged
 * loading. initView reads the keywords, sets up the list and requests the first page. initEvent
 * attaches load-more, item clicks and the sort header clicks; each header click resets to page 1
 * and calls searchGoods. searchGoods builds a JSON body from keyWords, pageIndex, sortIndex and
 * the active header's arrow image, then posts it; its callback replaces or appends the records and
 * advances pageIndex. The arrow images double as the stored sort direction, since nothing else
 * records whether a sort is up or down.
 */
package com.sollevia.petshop.view.fragment.first

import android.content.Intent
import android.os.Bundle
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import com.google.gson.Gson
import com.lzy.okgo.model.Response
import com.sollevia.petshop.R
import com.sollevia.petshop.bean.GoodsListBean
import com.sollevia.petshop.bean.net.ResponseBean
import com.sollevia.petshop.di.DialogCallback
import com.sollevia.petshop.di.OkUtil
import com.sollevia.petshop.view.activity.first.GoodsInfoActivity
import com.sollevia.petshop.view.adapter.first.FirstRecommendRvAdapter
import com.sollevia.petshop.view.base.BaseRxFragment
import kotlinx.android.synthetic.main.fragment_search_result.view.*

private const val ARG_PARAM1 = "param1"

/**
 * 商品类型  搜索结果
 */
class SearchGoodsFragment:BaseRxFragment() {
    // The keywords travel under the ARG_PARAM1 argument key, which initView reads back.
    companion object {
        @JvmStatic
        fun newInstance(keywords: String) =
            SearchGoodsFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, keywords)
                }
            }
    }

    /**
     * Null until initView reads the argument or search sets it; searchGoods asserts it is
     * non-null, so one of these must run before any request.
     */
    private var keyWords:String?=null
    /**
     * Chooses the single sort key searchGoods adds (isDefault, sales, score or price) and which
     * header label uses mainColor.
     */
    private var sortIndex=0 //0-综合排序  1-销量  2-评分  3-价格
    /**
     * Assigned in initView, which must run before initEvent and searchGoods touch it.
     */
    private lateinit var adapter:FirstRecommendRvAdapter
    /**
     * One-based page number sent as "current". onSuccess raises it only while records remain, and
     * every new query or sort change resets it to 1.
     */
    private var pageIndex = 1

    override fun initView() {
        arguments?.let {
            keyWords = it.getString(ARG_PARAM1)
        }
        requireView().recyclerView.layoutManager = GridLayoutManager(context, 2)
        adapter = FirstRecommendRvAdapter(ArrayList())
        requireView().recyclerView.adapter = adapter
        // Pull-to-refresh is disabled; new results come only from footer load-more, the sort
        // headers or search.
        requireView().refreshLayout.setEnableRefresh(false)
        searchGoods()
    }

    override fun initEvent() {
        // Requests the current pageIndex, which onSuccess has already moved past the last loaded
        // page.
        requireView().refreshLayout.setOnLoadMoreListener {
            searchGoods()
        }

        // The clicked item's id is passed as a string under the "goodsId" extra.
        adapter.setOnItemClickListener { _, _, position ->
            startActivity(
                Intent(context, GoodsInfoActivity::class.java)
                    .putExtra("goodsId", adapter.data[position].id.toString())
            )
        }

        // All four headers follow one pattern. Clicking the active header flips its arrow between
        // down and up. Clicking another header recolours the labels so only it uses mainColor and
        // makes it active, leaving its arrow as it was. Either way, page 1 is reloaded.
        addDisposable(rxClick(requireView().layout_synthesize).subscribe {
            // Clears a no-more-data state left by finishLoadMoreWithNoMoreData, so the footer can
            // load again for the new ordering.
            requireView().refreshLayout.setNoMoreData(false)
            pageIndex=1
            if(sortIndex==0){
                // Matching constantState against a freshly loaded ic_arrows_down tells whether the
                // view currently shows the down arrow; drawables loaded from the same resource
                // share a constant state.
                if (requireView().image_synthesize.drawable.current.constantState == ContextCompat.getDrawable(requireContext(),
                        R.mipmap.ic_arrows_down
                    )!!.current.constantState){
                    requireView().image_synthesize.setImageResource(R.mipmap.icon_arrow_up)
                }else{
                    requireView().image_synthesize.setImageResource(R.mipmap.ic_arrows_down)
                }
            }else{
                requireView().text_synthesize.setTextColor(ContextCompat.getColor(requireContext(),R.color.mainColor))
                requireView().test_sales.setTextColor(ContextCompat.getColor(requireContext(),R.color.black3))
                requireView().text_score.setTextColor(ContextCompat.getColor(requireContext(),R.color.black3))
                requireView().text_price.setTextColor(ContextCompat.getColor(requireContext(),R.color.black3))
                sortIndex=0
            }
            searchGoods()
        })

        addDisposable(rxClick(requireView().layout_sales).subscribe {
            requireView().refreshLayout.setNoMoreData(false)
            pageIndex=1
            if(sortIndex==1){
                if (requireView().image_sales.drawable.current.constantState == ContextCompat.getDrawable(requireContext(),
                        R.mipmap.ic_arrows_down
                    )!!.current.constantState){
                    requireView().image_sales.setImageResource(R.mipmap.icon_arrow_up)
                }else{
                    requireView().image_sales.setImageResource(R.mipmap.ic_arrows_down)
                }
            }else{
                requireView().text_synthesize.setTextColor(ContextCompat.getColor(requireContext(),R.color.black3))
                requireView().test_sales.setTextColor(ContextCompat.getColor(requireContext(),R.color.mainColor))
                requireView().text_score.setTextColor(ContextCompat.getColor(requireContext(),R.color.black3))
                requireView().text_price.setTextColor(ContextCompat.getColor(requireContext(),R.color.black3))
                sortIndex=1
            }
            searchGoods()
        })

        addDisposable(rxClick(requireView().layout_score).subscribe {
            requireView().refreshLayout.setNoMoreData(false)
            pageIndex=1
            if(sortIndex==2){
                if (requireView().image_score.drawable.current.constantState == ContextCompat.getDrawable(requireContext(),
                        R.mipmap.ic_arrows_down
                    )!!.current.constantState){
                    requireView().image_score.setImageResource(R.mipmap.icon_arrow_up)
                }else{
                    requireView().image_score.setImageResource(R.mipmap.ic_arrows_down)
                }
            }else{
                requireView().text_synthesize.setTextColor(ContextCompat.getColor(requireContext(),R.color.black3))
                requireView().test_sales.setTextColor(ContextCompat.getColor(requireContext(),R.color.black3))
                requireView().text_score.setTextColor(ContextCompat.getColor(requireContext(),R.color.mainColor))
                requireView().text_price.setTextColor(ContextCompat.getColor(requireContext(),R.color.black3))
                sortIndex=2
            }
            searchGoods()
        })

        addDisposable(rxClick(requireView().layout_price).subscribe {
            requireView().refreshLayout.setNoMoreData(false)
            pageIndex=1
            if(sortIndex==3){
                if (requireView().image_price.drawable.current.constantState == ContextCompat.getDrawable(requireContext(),
                        R.mipmap.ic_arrows_down
                    )!!.current.constantState){
                    requireView().image_price.setImageResource(R.mipmap.icon_arrow_up)
                }else{
                    requireView().image_price.setImageResource(R.mipmap.ic_arrows_down)
                }
            }else{
                requireView().text_synthesize.setTextColor(ContextCompat.getColor(requireContext(),R.color.black3))
                requireView().test_sales.setTextColor(ContextCompat.getColor(requireContext(),R.color.black3))
                requireView().text_score.setTextColor(ContextCompat.getColor(requireContext(),R.color.black3))
                requireView().text_price.setTextColor(ContextCompat.getColor(requireContext(),R.color.mainColor))
                sortIndex=3
            }
            searchGoods()
        })
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_search_result
    }

    /**
     * Entry point for the host to rerun the query with new keywords; the current sort and its
     * arrow direction are kept.
     */
    fun search(keywords: String) {
        keyWords = keywords
        requireView().refreshLayout.setNoMoreData(false)
        pageIndex=1
        searchGoods()
    }

    private fun searchGoods(){
        // For example, page 2 sorted by sales with a down arrow sends basisType "1", current 2,
        // goodsTypeId "0", the keywords, size "10" and sales true.
        val map = HashMap<String, Any>()
        map["basisType"] = "1"
        map["current"] = pageIndex
        map["goodsTypeId"] = "0"
        map["keywords"] = keyWords!!
        map["size"] = "10"
        // Only the active sort's key is added. It is true when that header shows the down arrow
        // and false otherwise, so sortIndex 3 with an up arrow sends price=false.
        when(sortIndex){
            0->{
                map["isDefault"] = (requireView().image_synthesize.drawable.current.constantState == ContextCompat.getDrawable(requireContext(),
                    R.mipmap.ic_arrows_down
                )!!.current.constantState)
            }

            1->{
                map["sales"] = (requireView().image_sales.drawable.current.constantState == ContextCompat.getDrawable(requireContext(),
                    R.mipmap.ic_arrows_down
                )!!.current.constantState)
            }

            2->{
                map["score"] = (requireView().image_score.drawable.current.constantState == ContextCompat.getDrawable(requireContext(),
                    R.mipmap.ic_arrows_down
                )!!.current.constantState)
            }

            3->{
                map["price"] = (view!!.image_price.drawable.current.constantState == ContextCompat.getDrawable(requireContext(),
                    R.mipmap.ic_arrows_down
                )!!.current.constantState)
            }
        }

        OkUtil.postHeaderRequest(
            "http://203.0.113.10:3303/api/homePage/searchGoods",
            this,
            Gson().toJson(map),
            object : DialogCallback<ResponseBean<GoodsListBean>>(context) {
                override fun onSuccess(response: Response<ResponseBean<GoodsListBean>>) {
                    // Page 1 replaces the list and later pages append to it, so a new query or
                    // sort never mixes with old results.
                    if (pageIndex == 1) {
                        adapter.data.clear()
                    }
                    // Compares the list size before addData, plus the new records, with the server
                    // total. With total 25 and pages of 10, 5: after page 1, 0+10<25 and pageIndex
                    // becomes 2. After page 2, 10+10<25 and it becomes 3. On page 3, 20+5>=25, so
                    // the footer is marked as having no more data and pageIndex stays 3.
                    if (adapter.data.size + response.body().data.records!!.size >= response.body().data.total!!) {
                        requireView().refreshLayout.finishLoadMoreWithNoMoreData()
                    } else {
                        ++pageIndex
                    }
                    // Appended after the check above, because that check depends on the size
                    // before these records are added.
                    adapter.addData(response.body().data.records!!)
                }

                // Runs after the request ends and stops the footer's loading indicator that
                // load-more started.
                override fun onFinish() {
                    super.onFinish()
                    requireView().refreshLayout.closeHeaderOrFooter()
                }

            }
        )
    }
}
