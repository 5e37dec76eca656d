/*
 * Shows paged search results for a keyword, with four sort headers above the list. newInstance
 * puts the keyword in the arguments, initView reads it and loads page 1, and initEvent wires
 * load-more, item clicks and the headers. Each header click and each search() call resets
 * pageIndex to 1 and runs searchGoods. searchGoods posts keyWords, pageIndex, sortIndex and the
 * active header's arrow state as JSON. Its success callback clears the list on page 1, appends the
 * records, and either advances pageIndex or marks that no more data remains. Sort direction is
 * kept in no field: it is read back from the arrow image the active header shows.
 */
package com.sollevia.petshop.view.fragment.first

import android.content.Intent
import android.os.Bundle

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager

import com.google.gson.Gson
import com.lzy.okgo.model.Response
import com.sollevia.petshop.R
import com.sollevia.petshop.bean.GoodsListBean
import com.sollevia.petshop.bean.net.ResponseBean
import com.sollevia.petshop.di.DialogCallback
import com.sollevia.petshop.di.OkUtil
import com.sollevia.petshop.view.activity.first.GoodsInfoActivity
import com.sollevia.petshop.view.adapter.first.SearchPetRvAdapter
import com.sollevia.petshop.view.base.BaseRxFragment

import kotlinx.android.synthetic.main.fragment_search_result1.*

import kotlin.jvm.JvmStatic

/**
 * Bundle key that newInstance writes the keywords under and initView reads them back from.
 */
private const val ARG_PARAM1 = "param1"

/**
 * 查看宠物fragment
 */
class SearchPetFragment : BaseRxFragment() {
    /**
     * Set from the arguments in initView or replaced by search(); searchGoods force-unwraps it, so
     * it must be set before any request.
     */
    private var keyWords: String? = null
    /**
     * Sent as "current". It resets to 1 on every new sort or search, and it grows only after a
     * page that leaves records still unloaded.
     */
    private var pageIndex= 1
    //0.综合 1.销量 2.评分 3.价格
    private var sortIndex = 0
    override fun getLayoutId(): Int {
        return R.layout.fragment_search_result1
    }
    /**
     * Starts empty; records from load-more pages accumulate in its data and are cleared only when
     * a page-1 response arrives.
     */
    private lateinit var adapter: SearchPetRvAdapter

    /**
     * The keyword is read before searchGoods because that call needs keyWords. Pull-to-refresh is
     * off, so only footer load-more, header clicks and search() trigger requests.
     */
    override fun initView() {
        arguments?.let {
            keyWords = it.getString(ARG_PARAM1)
        }
        recyclerView.layoutManager=LinearLayoutManager(context)
        adapter=SearchPetRvAdapter(ArrayList())
        recyclerView.adapter=adapter
        refreshLayout.setEnableRefresh(false)
        searchGoods()
    }

    override fun initEvent() {
        // Requests pageIndex, which onSuccess has already moved past the last loaded page.
        refreshLayout.setOnLoadMoreListener {
            searchGoods()
        }
        // Opens the goods detail screen for the tapped record, passing its id as a string extra
        // named "goodsId".
        adapter.setOnItemClickListener { _, _, position ->
            startActivity(Intent(context, GoodsInfoActivity::class.java)
                .putExtra("goodsId",adapter.data[position].id.toString()))
        }
        // Clicking the active header flips its arrow between down and up. Clicking another header
        // highlights it, greys the rest and switches sortIndex without touching the arrows, so
        // that header keeps whichever arrow it last showed. setNoMoreData(false) re-enables the
        // footer after an earlier end of list.
        addDisposable(rxClick(layout_synthesize).subscribe {
            refreshLayout.setNoMoreData(false)
            pageIndex=1
            if (sortIndex==0){
                // True when the image currently shows the same drawable as a freshly loaded
                // ic_arrows_down, compared by constant state.
                if (image_synthesize.drawable.current.constantState==
                    ContextCompat.getDrawable(context!!,R.mipmap.ic_arrows_down)!!.current.constantState){
                    image_synthesize.setImageResource(R.mipmap.icon_arrow_up)
                }else{
                    image_synthesize.setImageResource(R.mipmap.ic_arrows_down)
                }
            }else{
                text_synthesize.setTextColor(ContextCompat.getColor(context!!,R.color.mainColor))
                test_sales.setTextColor(ContextCompat.getColor(context!!,R.color.black3))
                text_score.setTextColor(ContextCompat.getColor(context!!,R.color.black3))
                text_price.setTextColor(ContextCompat.getColor(context!!,R.color.black3))
                sortIndex=0
            }
            searchGoods()
        })

        // Same toggle-or-select pattern as the synthesize header, for sortIndex 1.
        addDisposable(rxClick(layout_sales).subscribe {
            refreshLayout.setNoMoreData(false)
            pageIndex=1
            if (sortIndex==1) {
                if (image_sales.drawable.current.constantState ==
                    ContextCompat.getDrawable(context!!, R.mipmap.ic_arrows_down)!!.current.constantState
                ) {
                    image_sales.setImageResource(R.mipmap.icon_arrow_up)
                } else {
                    image_sales.setImageResource(R.mipmap.ic_arrows_down)
                }
            }else{
                text_synthesize.setTextColor(ContextCompat.getColor(context!!,R.color.black3))
                test_sales.setTextColor(ContextCompat.getColor(context!!,R.color.mainColor))
                text_score.setTextColor(ContextCompat.getColor(context!!,R.color.black3))
                text_price.setTextColor(ContextCompat.getColor(context!!,R.color.black3))
                sortIndex=1
            }
            searchGoods()
        })
        // Same pattern for sortIndex 2.
        addDisposable(rxClick(layout_score).subscribe {
            refreshLayout.setNoMoreData(false)
            pageIndex=1
            if (sortIndex==2) {
                if (image_score.drawable.current.constantState == ContextCompat.getDrawable(context!!, R.mipmap.ic_arrows_down)!!.current.constantState) {
                    image_score.setImageResource(R.mipmap.icon_arrow_up)
                } else {
                    image_score.setImageResource(R.mipmap.ic_arrows_down)
                }
            }else{
                text_synthesize.setTextColor(ContextCompat.getColor(context!!,R.color.black3))
                test_sales.setTextColor(ContextCompat.getColor(context!!,R.color.black3))
                text_score.setTextColor(ContextCompat.getColor(context!!,R.color.mainColor))
                text_price.setTextColor(ContextCompat.getColor(context!!,R.color.black3))
                sortIndex=2
            }
            searchGoods()
        })
        // Same pattern for sortIndex 3.
        addDisposable(rxClick(layout_price).subscribe {
            refreshLayout.setNoMoreData(false)
            pageIndex=1
            if (sortIndex==3) {
                if (image_price.drawable.current.constantState == ContextCompat.getDrawable(context!!, R.mipmap.ic_arrows_down)!!.current.constantState) {
                    image_price.setImageResource(R.mipmap.icon_arrow_up)
                } else {
                    image_price.setImageResource(R.mipmap.ic_arrows_down)
                }
            }else{
                text_synthesize.setTextColor(ContextCompat.getColor(context!!,R.color.black3))
                test_sales.setTextColor(ContextCompat.getColor(context!!,R.color.black3))
                text_score.setTextColor(ContextCompat.getColor(context!!,R.color.black3))
                text_price.setTextColor(ContextCompat.getColor(context!!,R.color.mainColor))
                sortIndex=3
            }
            searchGoods()
        })
    }
    /**
     * Entry point for a new keyword. Resetting pageIndex makes onSuccess drop the old results. It
     * touches refreshLayout, so it needs the view to exist.
     */
    fun search(keywords:String){
        keyWords=keywords
        refreshLayout.setNoMoreData(false)
        pageIndex=1
        searchGoods()
    }
    private fun searchGoods(){
        // Exactly one sort key is added, chosen by sortIndex: true when that header shows the down
        // arrow, false otherwise. For example, sortIndex 3 with an up arrow adds price=false.
        var map= HashMap<String,Any>()
        map["basisType"]="3"
        map["current"]=pageIndex
        map["goodsTypeId"]="0"
        map["keywords"]=keyWords!!
        map["size"]="10"
        // Any sortIndex outside 0 to 3 adds no sort key.
        when(sortIndex){
            0->{
                if (image_synthesize.drawable.current.constantState==
                    ContextCompat.getDrawable(context!!,R.mipmap.ic_arrows_down)!!.current.constantState
                ) {
                    map["isDefault"]=true
                }else{
                    map["isDefault"]=false
                }
            }
            1->{
                if (image_sales.drawable.current.constantState==
                    ContextCompat.getDrawable(context!!,R.mipmap.ic_arrows_down)!!.current.constantState
                ) {
                    map["sales"]=true
                }else{
                    map["sales"]=false
                }
            }
            2->{
                if (image_score.drawable.current.constantState==
                    ContextCompat.getDrawable(context!!,R.mipmap.ic_arrows_down)!!.current.constantState
                ) {
                    map["score"]=true
                }else{
                    map["score"]=false
                }
            }
            3->{
                if (image_price.drawable.current.constantState==
                    ContextCompat.getDrawable(context!!,R.mipmap.ic_arrows_down)!!.current.constantState
                ) {
                    map["price"]=true
                }else{
                    map["price"]=false
                }
            }
        }
        // Posts the JSON body through OkUtil with this fragment and a DialogCallback built from
        // its context.
        OkUtil.postHeaderRequest(
            "http://203.0.113.10:3303/api/homePage/searchGoods",
            this,
            Gson().toJson(map),
            object : DialogCallback<ResponseBean<GoodsListBean>>(context){
                override fun onSuccess(response: Response<ResponseBean<GoodsListBean>>) {
                    //防止先后添加->上拉加载和搜索
                    if (pageIndex==1){
                        adapter.data.clear()
                    }
                    // The count before appending plus this page is compared with the server total.
                    // Example: 10 shown, 10 received, total 30 gives 20 < 30, so pageIndex goes
                    // from 2 to 3. With a total of 20 the footer is marked finished and pageIndex
                    // stays.
                    if (adapter.data.size + response.body().data.records!!.size >=
                        response.body().data.total!!){
                        refreshLayout.finishLoadMoreWithNoMoreData()
                    }else{
                        pageIndex++
                    }
                    // Appends after the check, so the count above excludes this page's records.
                    adapter.addData(response.body().data.records!!)
                }
                // Closes the load-more footer once the request finishes, so the footer does not
                // stay open.
                override fun onFinish() {
                    super.onFinish()
                    refreshLayout.closeHeaderOrFooter()
                }
            }
        )
    }

    /**
     * Builds the fragment with the keywords stored in its arguments, where initView reads them.
     */
    companion object {
        @JvmStatic
        fun newInstance(keywords: String) =
            SearchPetFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, keywords)
                }
            }
    }
}
