/*
 * Shows the user's share records in a single, unpaged list and opens the goods detail screen for a
 * tapped record. initView attaches an empty adapter and requests the records at once. initEvent
 * reads the adapter, so it relies on initView having run first.
 */
package com.sollevia.petshop.view.activity.mine

import android.content.Intent
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lzy.okgo.model.Response
import com.sollevia.petshop.R
import com.sollevia.petshop.bean.MyShareBean
import com.sollevia.petshop.bean.net.ResponseBean
import com.sollevia.petshop.di.DialogCallback
import com.sollevia.petshop.di.OkUtil
import com.sollevia.petshop.view.activity.first.GoodsInfoActivity
import com.sollevia.petshop.view.adapter.mine.MyShareRvAdapter
import com.sollevia.petshop.view.base.BaseActivity

class MyShareActivity : BaseActivity(){
    private lateinit var adapter: MyShareRvAdapter
    override fun getTitleContent(): String {
        return "分享打卡"
    }
    override fun getLayoutId(): Int {
        return R.layout.activity_my_share
    }
    override fun getData() {

    }
    override fun getReturnData(): Boolean {
        return true
    }
    override fun initView() {
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager=LinearLayoutManager(this)
        adapter= MyShareRvAdapter(arrayListOf())
        findViewById<RecyclerView>(R.id.recyclerView).adapter=adapter
        getShareRecord()
    }
    override fun initEvent() {
        // Looks up the tapped record by position in the adapter's current data and passes its
        // goodsId as a string extra under the key "goodsId".
        adapter.setOnItemClickListener { _, _, position ->
            startActivity(Intent(this,GoodsInfoActivity::class.java).putExtra("goodsId",adapter.data[position].goodsId.toString()))
        }
    }
    private fun getShareRecord(){
        OkUtil.getHeaderRequest("http://203.0.113.10:3303/api/userCenter/getShareRecord",this,object:DialogCallback<ResponseBean<List<MyShareBean>>>(this){
            override fun onSuccess(response: Response<ResponseBean<List<MyShareBean>>>) {
                // Replaces the whole list with the response rather than appending, so each call
                // shows only the latest records.
                adapter.setNewInstance(response.body().data.toMutableList())
            }
        })
    }
}
