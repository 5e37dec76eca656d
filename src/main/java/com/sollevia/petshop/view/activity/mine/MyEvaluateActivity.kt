/*
 * Lists the user's comments ten per page in a pull-to-refresh list. initView attaches an empty
 * adapter and starts an automatic refresh. The refresh listener resets paging to page 1, and both
 * refresh and load-more call getList, which fetches the page held in pageIndex. On success the
 * first page replaces the list, later pages are appended, and pageIndex moves on only while the
 * server's total is not yet reached.
 */
package com.sollevia.petshop.view.activity.mine

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lzy.okgo.model.Response
import com.scwang.smartrefresh.layout.SmartRefreshLayout
import com.sollevia.petshop.R
import com.sollevia.petshop.bean.MyCommentListBean
import com.sollevia.petshop.bean.net.ResponseBean
import com.sollevia.petshop.di.JsonCallback
import com.sollevia.petshop.di.OkUtil
import com.sollevia.petshop.view.adapter.mine.MyEvaluateRvAdapter
import com.sollevia.petshop.view.base.BaseActivity

class MyEvaluateActivity  : BaseActivity() {
    private lateinit var adapter:MyEvaluateRvAdapter
    /**
     * Next page to request, starting at 1; only the refresh listener resets it, and getList
     * advances it after a page that leaves more records.
     */
    private var pageIndex=1
    override fun getData() {
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_my_evaluate
    }
    override fun getTitleContent(): String {
        return "我的评价"
    }
override fun getReturnData(): Boolean {
    return true
}
    override fun initView() {
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager=LinearLayoutManager(this)
        adapter=MyEvaluateRvAdapter(arrayListOf())
        findViewById<RecyclerView>(R.id.recyclerView).adapter=adapter
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).autoRefresh()
    }

    override fun initEvent() {
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnLoadMoreListener {
            getList()
        }
        findViewById<SmartRefreshLayout>(R.id.refreshLayout).setOnRefreshListener {
            // Clears an earlier end-of-data state so load-more works again after a refresh.
            it.setNoMoreData(false)
            pageIndex=1
            getList()
        }
    }
        private fun getList(){
        val map = HashMap<String, String>()
        map["current"] = pageIndex.toString()
        map["size"] = "10"
            OkUtil.getHeaderRequest("http://203.0.113.10:3303/api/order/getMyCommentList",this,map,object:JsonCallback<ResponseBean<MyCommentListBean>>(){
                override fun onSuccess(response: Response<ResponseBean<MyCommentListBean>>) {
                    if (pageIndex==1){
                        adapter.data.clear()
                    }
                    // Compares the records already shown plus the new ones against the total; page
                    // 1 was cleared just above, so its count starts at zero. With a total of 25,
                    // pages give 10, then 20, then 20+5=25, which ends loading instead of moving
                    // to page 4.
                    if (adapter.data.size+response.body().data.records!!.size>=response.body().data.total!!){
                        findViewById<SmartRefreshLayout>(R.id.refreshLayout).finishLoadMoreWithNoMoreData()
                    }else{
                        pageIndex++
                    }
                    adapter.addData(response.body().data.records!!)
                }

                override fun onFinish() {
                    findViewById<SmartRefreshLayout>(R.id.refreshLayout).closeHeaderOrFooter()
                }
            })
    }
}
