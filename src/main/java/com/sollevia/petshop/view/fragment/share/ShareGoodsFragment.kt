/*
 * Shows a two-column grid of goods and opens the goods detail screen for the tapped item. initView
 * sets up the grid with an empty adapter and then starts the request. The request's success
 * callback replaces the adapter's items with the goods list from the response body. initEvent
 * reads items from that same adapter by position, so the adapter must already be created by
 * initView.
 */
package com.sollevia.petshop.view.fragment.share

import android.content.Intent

import androidx.recyclerview.widget.GridLayoutManager

import com.lzy.okgo.model.Response
import com.sollevia.petshop.R
import com.sollevia.petshop.bean.SecKillListBean
import com.sollevia.petshop.bean.net.ResponseBean
import com.sollevia.petshop.di.DialogCallback
import com.sollevia.petshop.di.OkUtil
import com.sollevia.petshop.view.activity.first.GoodsInfoActivity
import com.sollevia.petshop.view.adapter.first.ShareClockRvAdapter
import com.sollevia.petshop.view.base.BaseRxFragment
import kotlinx.android.synthetic.main.fragment_share.*

class ShareGoodsFragment:BaseRxFragment() {
    override fun getLayoutId(): Int {
        return R.layout.fragment_share
    }

    private lateinit var adapter: ShareClockRvAdapter
    override fun initView() {
        recyclerView.layoutManager = GridLayoutManager(context,2)
        // Starting with an empty list lets the grid appear before the network response arrives.
        adapter = ShareClockRvAdapter(arrayListOf())
        recyclerView.adapter = adapter
        getList()
    }

    override fun initEvent() {
        // Each item's goodsId is passed as a string extra.
        adapter.setOnItemClickListener { _, _, position ->
            startActivity(Intent(context,GoodsInfoActivity::class.java).putExtra("goodsId",
                adapter.data[position].goodsId!!.toString()))
        }
    }

    private fun getList(){
        var params = mutableMapOf<String,String>()
        // The list is requested with a single form parameter, type, set to "3".
        params["type"] = "3"

        OkUtil.getHeaderRequest("http://203.0.113.10:3303/api/activity/getStoreGoodsList",this,params,object : DialogCallback<ResponseBean<SecKillListBean>>(context){
            override fun onSuccess(response: Response<ResponseBean<SecKillListBean>>) {
                // setNewInstance swaps in the whole returned list instead of appending to what is
                // shown.
                adapter.setNewInstance(response.body().data!!.activityGoodsList)
            }
        })
    }
}
