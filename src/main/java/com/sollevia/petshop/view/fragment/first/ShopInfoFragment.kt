/*
 * Shows one store's goods in a two-column grid, loaded page by page from a POST endpoint and
 * re-sortable by three header tabs (综合, 评分, 价格). initView reads the goods type and store ids from
 * the arguments, builds the adapter and loads page 1; initEvent wires load-more, item taps and the
 * tabs. Sort state is split across two places: sortIndex picks the active tab, while that tab's
 * arrow image itself holds the direction. getList reads both to build the request, and its
 * callback advances pageIndex or marks the list as finished.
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
import kotlinx.android.synthetic.main.fragment_shop_info.*
import java.util.HashMap

/**
 * Argument keys: initView reads ARG_PARAM1 into goodsTypeId and ARG_PARAM2 into storeId.
 */
private const val ARG_PARAM1 = "param1"
private const val ARG_PARAM2 = "param2"

/**
 * 商铺信息 - 商品
 */
class ShopInfoFragment : BaseRxFragment() {

    /**
     * Both ids are force-unwrapped in getList, so the fragment must be created with arguments
     * holding both, as newInstance does.
     */
    private var goodsTypeId: String? = null
    private var storeId: String? = null

    /**
     * Assigned in initView; initEvent's listeners and the request callback use it.
     */
    private lateinit var adapter: FirstRecommendRvAdapter

    //排序方式
    //0：综合 1：评分 2：价格
    private var sortIndex = 0

    //页码
    private var pageIndex = 1

    override fun initView() {
        arguments?.let {
            goodsTypeId = it.getString(ARG_PARAM1)
            storeId = it.getString(ARG_PARAM2)
        }

        //recyclerView
        recyclerView.layoutManager = GridLayoutManager(context,2)
        adapter = FirstRecommendRvAdapter(arrayListOf())
        recyclerView.adapter = adapter

        // Pull-to-refresh is off, so new pages come only from load-more and from the sort tabs.
        refreshLayout.setEnableRefresh(false)

        getList()
    }

    override fun initEvent() {
        refreshLayout.setOnLoadMoreListener {
            getList()
        }

        // Opens the goods detail screen with the tapped item's id passed as a string under
        // "goodsId".
        adapter.setOnItemClickListener{_,_,position->
            startActivity(
                Intent(context,GoodsInfoActivity::class.java)
                    .putExtra("goodsId",adapter.data[position].id.toString())
            )
        }

        addDisposable(
            rxClick(layout_synthesize)
                .subscribe {
                    // Re-sorting restarts from page 1 and clears the no-more-data flag so
                    // load-more works again.
                    refreshLayout.setNoMoreData(false)
                    pageIndex = 1
                    // Tapping the active tab flips its arrow; tapping another tab only moves the
                    // highlight, and that tab keeps whatever arrow it last showed.
                    if(sortIndex == 0){
                        // Which arrow is shown is found by comparing the image's constantState
                        // with that of the down-arrow resource.
                        if(image_synthesize.drawable.current.constantState == ContextCompat.getDrawable(context!!,R.mipmap.ic_arrows_down)!!.current.constantState){
                            image_synthesize.setImageResource(R.mipmap.icon_arrow_up)
                        }else{
                            image_synthesize.setImageResource(R.mipmap.ic_arrows_down)
                        }
                    }else{
                        text_synthesize.setTextColor(ContextCompat.getColor(context!!,R.color.mainColor))
                        text_score.setTextColor(ContextCompat.getColor(context!!,R.color.black3))
                        text_price.setTextColor(ContextCompat.getColor(context!!,R.color.black3))
                        sortIndex = 0
                    }
                    getList()
                }
        )

        // Same flow as the 综合 tab, for sortIndex 1 and the score arrow.
        addDisposable(
            rxClick(layout_score)
                .subscribe {
                    refreshLayout.setNoMoreData(false)
                    pageIndex = 1
                    if(sortIndex == 1){
                        if(image_score.drawable.current.constantState == ContextCompat.getDrawable(context!!,R.mipmap.ic_arrows_down)!!.current.constantState){
                            image_score.setImageResource(R.mipmap.icon_arrow_up)
                        }else{
                            image_score.setImageResource(R.mipmap.ic_arrows_down)
                        }
                    }else{
                        text_synthesize.setTextColor(ContextCompat.getColor(context!!,R.color.black3))
                        text_score.setTextColor(ContextCompat.getColor(context!!,R.color.mainColor))
                        text_price.setTextColor(ContextCompat.getColor(context!!,R.color.black3))
                        sortIndex = 1
                    }
                    getList()
                }
        )

        // Same flow again, for sortIndex 2 and the price arrow.
        addDisposable(
            rxClick(layout_price)
                .subscribe {
                    refreshLayout.setNoMoreData(false)
                    pageIndex = 1
                    if(sortIndex == 2){
                        if(image_price.drawable.current.constantState == ContextCompat.getDrawable(context!!,R.mipmap.ic_arrows_down)!!.current.constantState){
                            image_price.setImageResource(R.mipmap.icon_arrow_up)
                        }else{
                            image_price.setImageResource(R.mipmap.ic_arrows_down)
                        }
                    }else{
                        text_synthesize.setTextColor(ContextCompat.getColor(context!!,R.color.black3))
                        text_score.setTextColor(ContextCompat.getColor(context!!,R.color.black3))
                        text_price.setTextColor(ContextCompat.getColor(context!!,R.color.mainColor))
                        sortIndex = 2
                    }
                    getList()
                }
        )
    }

    private fun getList(){
        val paramMap: HashMap<String, Any> = HashMap()
        paramMap["current"] = pageIndex
        paramMap["storeId"] = storeId!!
        paramMap["goodsTypeId"] = goodsTypeId!!
        // The page size goes out as the string "10", while current is sent as a number.
        paramMap["size"] = "10"
        // Only the active tab's key is sent, true when its arrow shows down: for example,
        // sortIndex 2 with the price arrow down adds "price": true.
        when(sortIndex){
            0 -> {
                paramMap["isDefault"] = image_synthesize.drawable.current.constantState == ContextCompat.getDrawable(context!!,R.mipmap.ic_arrows_down)!!.current.constantState
            }
            1 -> {
                paramMap["score"] = image_score.drawable.current.constantState == ContextCompat.getDrawable(context!!,R.mipmap.ic_arrows_down)!!.current.constantState
            }
            2 -> {
                paramMap["price"] = image_price.drawable.current.constantState == ContextCompat.getDrawable(context!!,R.mipmap.ic_arrows_down)!!.current.constantState
            }
        }

        OkUtil.postHeaderRequest(
            "http://203.0.113.1:3303/api/store/getStoreGoodsList",
            this,
            Gson().toJson(paramMap),
            object : DialogCallback<ResponseBean<GoodsListBean>>(context) {
                override fun onSuccess(response: Response<ResponseBean<GoodsListBean>>) {
                    // On page 1 the old items are dropped, so a first load or re-sort replaces the
                    // list rather than appending to it.
                    if(pageIndex == 1){
                        adapter.data.clear()
                    }

                    // The adapter count is read before addData. With total 25 and pages of 10:
                    // 0+10 and then 10+10 are below 25, so pageIndex goes 2 then 3; on the third
                    // page 20+5 reaches 25 and loading stops.
                    if(adapter.data.size + response.body().data.records!!.size >= response.body().data.total!!){
                        refreshLayout.finishLoadMoreWithNoMoreData()
                    }else{
                        // The page only advances while items remain, so the next load-more asks
                        // for the following page.
                        pageIndex++
                    }

                    adapter.addData(response.body().data.records!!)
                }

                // Runs after success or failure, closing the load-more footer either way.
                override fun onFinish() {
                    super.onFinish()
                    refreshLayout.closeHeaderOrFooter()
                }
            }
        )
    }

    override fun getLayoutId(): Int = R.layout.fragment_shop_info

    companion object {
        /**
         * The creation path that supplies both ids: param1 becomes goodsTypeId and param2 becomes
         * storeId.
         */
        @JvmStatic
        fun newInstance(param1: String, param2: String) =
            ShopInfoFragment().apply {
                arguments = Bundle().apply {
                    putString(ARG_PARAM1, param1)
                    putString(ARG_PARAM2, param2)
                }
            }
    }
}
