/*
 * Fetches a store's activity goods with type "1" and lists them one per row; a tap opens the goods
 * detail screen. initView sets the layout and adapter and then calls getList. The callback hands
 * the response list to that adapter. initEvent uses the same adapter, so it depends on initView
 * having assigned it first.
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
import com.sollevia.petshop.view.adapter.first.SecKillRvAdapter
import com.sollevia.petshop.view.base.BaseRxFragment

import kotlinx.android.synthetic.main.fragment_collect1.*

class ActivitySeckillFragment : BaseRxFragment() {
    private lateinit var adapter: SecKillRvAdapter;
    override fun getLayoutId(): Int {
        return R.layout.fragment_collect1
    }

    override fun initView() {
        recyclerView.layoutManager=  LinearLayoutManager(context)
        adapter= SecKillRvAdapter(arrayListOf())
        recyclerView.adapter=adapter
        // The request starts only after the adapter is attached, because the success callback
        // writes into it.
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
            // storeId is read from the host activity; attaching this fragment anywhere other than
            // ActivityGoodsActivity, or reading it while detached, throws here.
            put("storeId",(activity as ActivityGoodsActivity).storeId)
            put("type","1")
            // Within with, this means the map of parameters; this@ActivitySeckillFragment supplies
            // the fragment as the second argument.
            OkUtil.getHeaderRequest("http://203.0.113.10:3303/api/store/getStoreActivityGoods",this@ActivitySeckillFragment,this,object : DialogCallback<ResponseBean<MutableList<SecKillListBean.ActivityGoodsListBean>>>(context){
                override fun onSuccess(response: Response<ResponseBean<MutableList<SecKillListBean.ActivityGoodsListBean>>>) {
                    adapter.setNewInstance(response.body().data)
                }
            })
        }
    }
}
