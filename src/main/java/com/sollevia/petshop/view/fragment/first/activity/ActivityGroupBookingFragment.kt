/*
 * Loads a store's activity goods with type "4" into a single-column list and opens the goods
 * detail screen for a tapped item. The request starts from initView once the adapter exists, and
 * its success callback fills that adapter. The click handler in initEvent looks up the item in the
 * same adapter data, so the lateinit adapter must already be set by initView.
 */
package com.sollevia.petshop.view.fragment.first.activity

import android.content.Intent

import androidx.recyclerview.widget.LinearLayoutManager

import com.lzy.okgo.model.Response
import com.sollevia.petshop.R
import com.sollevia.petshop.bean.SecKillListBean
import com.sollevia.petshop.bean.net.ResponseBean
import com.sollevia.petshop.di.DialogCallback
import com.sollevia.petshop.di.OkUtil
import com.sollevia.petshop.view.activity.first.ActivityGoodsActivity
import com.sollevia.petshop.view.activity.first.GoodsInfoActivity
import com.sollevia.petshop.view.adapter.first.GroupBookingRvAdapter
import com.sollevia.petshop.view.base.BaseRxFragment

import kotlinx.android.synthetic.main.fragment_collect1.*

class ActivityGroupBookingFragment : BaseRxFragment() {
    private lateinit var adapter: GroupBookingRvAdapter;
    override fun getLayoutId(): Int {
        return R.layout.fragment_collect1
    }

    override fun initView() {
        recyclerView.layoutManager=  LinearLayoutManager(context)
        adapter= GroupBookingRvAdapter(arrayListOf())
        recyclerView.adapter=adapter
        getList()
    }
    override fun initEvent() {
        // The position indexes adapter.data, which holds the list from the last successful
        // response. The goodsId is sent as a String extra.
        adapter.setOnItemClickListener { _, _, position ->
            startActivity(Intent(context,GoodsInfoActivity::class.java)
                    .putExtra("goodsId",adapter.data[position].goodsId.toString()))
        }
    }
    private fun getList(){
        with(HashMap<String,String>()){
            // The cast only succeeds while the fragment sits inside an ActivityGoodsActivity,
            // whose storeId picks the store.
            put("storeId",(activity as ActivityGoodsActivity).storeId)
            put("type","4")
            // The labelled this passes the fragment, while the bare this passes the parameter map
            // built by with.
            OkUtil.getHeaderRequest("http://203.0.113.10:3303/api/store/getStoreActivityGoods",this@ActivityGroupBookingFragment,this,object : DialogCallback<ResponseBean<MutableList<SecKillListBean.ActivityGoodsListBean>>>(context){
                override fun onSuccess(response: Response<ResponseBean<MutableList<SecKillListBean.ActivityGoodsListBean>>>) {
                    adapter.setNewInstance(response.body().data)
                }
            })
        }
    }
}
