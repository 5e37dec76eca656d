/*
 * Requests a store's activity goods with type "3" and shows them two per row, with a tap leading
 * to the goods detail screen. initView creates the grid layout and adapter, then triggers getList.
 * The response data replaces the adapter contents, and the click handler reads items back from
 * that data by position. Because initEvent touches the lateinit adapter, initView has to run
 * before it.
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
import com.sollevia.petshop.view.adapter.first.ShareClockRvAdapter
import com.sollevia.petshop.view.base.BaseRxFragment

import kotlinx.android.synthetic.main.fragment_collect.*

class ActivityShareClockFragment : BaseRxFragment() {
    private lateinit var adapter: ShareClockRvAdapter;
    override fun getLayoutId(): Int {
        return R.layout.fragment_collect
    }

    override fun initView() {
        // Two columns, so for example item 3 sits in the second row, left column.
        recyclerView.layoutManager=  GridLayoutManager(context,2)
        adapter= ShareClockRvAdapter(arrayListOf())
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
            // Needs the host to be an ActivityGoodsActivity, because that activity supplies
            // storeId; any other host makes the cast fail.
            put("storeId",(activity as ActivityGoodsActivity).storeId)
            put("type","3")
            // this@ActivityShareClockFragment is the fragment; the plain this after it is the
            // parameter map from with.
            OkUtil.getHeaderRequest("http://203.0.113.10:3303/api/store/getStoreActivityGoods",this@ActivityShareClockFragment,this,object : DialogCallback<ResponseBean<MutableList<SecKillListBean.ActivityGoodsListBean>>>(context){
                override fun onSuccess(response: Response<ResponseBean<MutableList<SecKillListBean.ActivityGoodsListBean>>>) {
                    adapter.setNewInstance(response.body().data)
                }
            })
        }
    }
}
