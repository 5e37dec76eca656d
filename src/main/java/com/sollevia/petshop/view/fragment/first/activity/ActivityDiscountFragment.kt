/*
 * Loads a store's activity goods with type "2" and shows them in a two-column grid; tapping an
 * item opens the goods detail screen. initView builds the grid and adapter, then starts the
 * request, and the callback puts the returned list into the adapter. initEvent reads the lateinit
 * adapter, so initView must run first.
 */
package com.sollevia.petshop.view.fragment.first.activity

import android.content.Intent

import androidx.recyclerview.widget.GridLayoutManager

import com.lzy.okgo.model.Response
import com.sollevia.petshop.R
import com.sollevia.petshop.bean.SecKillListBean
import com.sollevia.petshop.bean.net.ResponseBean
import com.sollevia.petshop.di.DialogCallback
import com.sollevia.petshop.di.OkUtil
import com.sollevia.petshop.view.activity.first.ActivityGoodsActivity
import com.sollevia.petshop.view.activity.first.GoodsInfoActivity
import com.sollevia.petshop.view.adapter.first.DiscountRvAdapter
import com.sollevia.petshop.view.base.BaseRxFragment

import kotlinx.android.synthetic.main.fragment_collect.*

class ActivityDiscountFragment : BaseRxFragment() {
    private lateinit var adapter: DiscountRvAdapter;
    override fun getLayoutId(): Int {
        return R.layout.fragment_collect
    }
    override fun initView() {
        recyclerView.layoutManager=  GridLayoutManager(context,2)
        adapter= DiscountRvAdapter(arrayListOf())
        recyclerView.adapter=adapter
        getList()
    }
    override fun initEvent() {
        adapter.setOnItemClickListener { _, _, position ->
            startActivity(Intent(context,GoodsInfoActivity::class.java)
                    .putExtra("goodsId",adapter.data[position].goodsId.toString()))
        }
    }
    private fun getList(){
        with(HashMap<String,String>()){
            // The store id comes from the host, so this fragment must be attached to an
            // ActivityGoodsActivity; any other host, or none, makes this cast throw.
            put("storeId",(activity as ActivityGoodsActivity).storeId)
            put("type","2")
            // Inside with, plain this is the parameter map, so the fragment is passed through the
            // labelled this@ActivityDiscountFragment.
            OkUtil.getHeaderRequest("http://203.0.113.10:3303/api/store/getStoreActivityGoods",this@ActivityDiscountFragment,this,object : DialogCallback<ResponseBean<MutableList<SecKillListBean.ActivityGoodsListBean>>>(context){
                override fun onSuccess(response: Response<ResponseBean<MutableList<SecKillListBean.ActivityGoodsListBean>>>) {
                    // Replaces the whole list instead of appending, so a repeat call shows only
                    // the newest response.
                    adapter.setNewInstance(response.body().data)
                }
            })
        }
    }
}
