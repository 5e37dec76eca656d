/*
 * Shows the tracking entries for one order. initView installs an empty LogisticsRvAdapter and
 * calls getList. getList sends the orderId extra to the track endpoint and replaces the adapter's
 * list with the nested data list from the response. initEvent and getData are empty, so the list
 * loads only from initView.
 */
package com.sollevia.petshop.view.activity.mine

import androidx.recyclerview.widget.LinearLayoutManager
import com.lzy.okgo.model.Response
import com.sollevia.petshop.R
import com.sollevia.petshop.bean.LogisticsListBean
import com.sollevia.petshop.bean.net.ResponseBean
import com.sollevia.petshop.di.DialogCallback
import com.sollevia.petshop.di.OkUtil
import com.sollevia.petshop.view.adapter.mine.LogisticsRvAdapter
import com.sollevia.petshop.view.base.BaseActivity
import kotlinx.android.synthetic.main.activity_logistics.*

class LogisticsActivity : BaseActivity() {
    // Assigned in initView before getList runs, so the network callback can always reach it.
    private lateinit var adapter: LogisticsRvAdapter

    override fun initView() {
        recyclerView.layoutManager = LinearLayoutManager(this)
        adapter = LogisticsRvAdapter(mutableListOf())
        recyclerView.adapter = adapter
        getList()
    }

    private fun getList() {
        var map = hashMapOf<String, String>()
        // The !! throws if the activity was started without an orderId extra.
        map["orderId"] = intent.getStringExtra("orderId")!!
        OkUtil.getHeaderRequest("http://203.0.113.10:3303/api/order/queryTrack", this, map, object :
            DialogCallback<ResponseBean<LogisticsListBean>>(this) {
            override fun onSuccess(response: Response<ResponseBean<LogisticsListBean>>) {
                // The rows come from the inner data list of LogisticsListBean, not the outer
                // response body.
                adapter.setNewInstance(response.body().data.data)
            }
        })
    }

    override fun initEvent() {

    }

    override fun getData() {

    }

    override fun getReturnData() = true

    override fun getLayoutId() = R.layout.activity_logistics

    override fun getTitleContent() = "物流"
}
