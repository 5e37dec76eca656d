/*
 * Shows system messages as a paged list, ten per request. Pull-down and the initial auto refresh
 * reload it from page 1, and load-more extends it. It follows the same paging scheme as the
 * collected-videos list, but has no item click or bus event.
 */
package com.sollevia.petshop.view.fragment.msg

import androidx.recyclerview.widget.LinearLayoutManager
import com.lzy.okgo.model.Response
import com.sollevia.petshop.R
import com.sollevia.petshop.bean.SystemMsgListBean
import com.sollevia.petshop.bean.net.ResponseBean
import com.sollevia.petshop.di.JsonCallback
import com.sollevia.petshop.di.OkUtil
import com.sollevia.petshop.view.adapter.SystemMsgRvAdapter
import com.sollevia.petshop.view.base.BaseRxFragment
import kotlinx.android.synthetic.main.fragment_system_msg.*

class SystemMsgFragment : BaseRxFragment() {
    // Next page to request. It is reset to 1 on refresh and incremented only while more records
    // remain.
    private var pageIndex = 1
    private lateinit var adapter: SystemMsgRvAdapter
    override fun getLayoutId(): Int {
        return R.layout.fragment_system_msg
    }

    override fun initView() {
        recyclerView.layoutManager = LinearLayoutManager(context)
        adapter= SystemMsgRvAdapter(arrayListOf())
        recyclerView.adapter=adapter
        refreshLayout.autoRefresh()
    }

    override fun initEvent() {
        refreshLayout.setOnLoadMoreListener { getList() }
        refreshLayout.setOnRefreshListener {
            it.setNoMoreData(false)
            pageIndex=1
            getList()
        }
    }

    private fun getList() {
        val hashMap = HashMap<String, String>()
        hashMap["current"] = pageIndex.toString()
        hashMap["size"] = "10"
        OkUtil.getHeaderRequest("http://203.0.113.10:3303/api/userCenter/getMessageList",this, hashMap, object :
            JsonCallback<ResponseBean<SystemMsgListBean>>() {
            override fun onSuccess(response: Response<ResponseBean<SystemMsgListBean>>) {
                // A page-1 response replaces the list, so old rows are dropped here, when data
                // arrives, rather than when the request starts.
                if (pageIndex==1){
                    adapter.data.clear()
                }
                // Example: on page 1 with 0 shown, 7 new and total 7, the check gives 7 >= 7. The
                // footer then blocks further load-more and pageIndex stays at 1.
                if (adapter.data.size+response.body().data.records!!.size>=response.body().data.total!!){
                    refreshLayout.finishLoadMoreWithNoMoreData()
                }else{  pageIndex++ }
                adapter.addData(response.body().data.records!!)
            }
            override fun onFinish() {
                refreshLayout.closeHeaderOrFooter()
            }
        })
    }

}
