/*
 * Shows the user's score records as a paged, vertically scrolling list with pull-to-refresh and
 * load-more. initView installs an empty adapter and starts an automatic refresh, whose listener
 * resets pageIndex to 1 and calls getList, while each load-more calls getList with the current
 * pageIndex. The response callback clears the adapter on page 1, then either advances pageIndex or
 * marks that no more data remains, appends the records, and closes the refresh header or footer
 * whatever the outcome.
 */
package com.sollevia.petshop.view.activity.mine.score

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lzy.okgo.model.Response
import com.sollevia.petshop.R
import com.sollevia.petshop.bean.ScoreListBean
import com.sollevia.petshop.bean.net.ResponseBean
import com.sollevia.petshop.di.JsonCallback
import com.sollevia.petshop.di.OkUtil
import com.sollevia.petshop.view.base.BaseActivity
import kotlinx.android.synthetic.main.activity_score_info.*

class ScoreInfoActivity : BaseActivity() {

    // Next page to request, counted from 1; refresh resets it, and it advances only after a page
    // that still leaves records unloaded.
    private var pageIndex = 1

    private lateinit var adapter: ScoreInfoAdapter

    override fun initView() {
        val linearLayoutManager = LinearLayoutManager(this)
        linearLayoutManager.orientation = RecyclerView.VERTICAL
        rv_score.layoutManager = linearLayoutManager
        adapter = ScoreInfoAdapter(arrayListOf())
        rv_score.adapter = adapter
        // Triggers the refresh listener, which loads the first page without a user gesture.
        refreshLayout.autoRefresh()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_score_info
    }

    override fun getTitleContent(): String {
        return "积分明细"
    }

    override fun getReturnData(): Boolean {
        return true
    }

    override fun getData() {

    }

    override fun initEvent() {
        refreshLayout.setOnLoadMoreListener {
            getList()
        }

        refreshLayout.setOnRefreshListener {
            // Clearing the no-more-data flag lets load-more fire again after an earlier pass
            // reached the end.
            it.setNoMoreData(false)
            pageIndex = 1
            getList()

        }
    }

    private fun getList() {
        val map = HashMap<String, String>()
        map["current"] = pageIndex.toString()
        map["size"] = "10"

        OkUtil.getHeaderRequest("http://203.0.113.10:3303/api/userCenter/getUserIntegral",
            this,
            map,
            object : JsonCallback<ResponseBean<ScoreListBean>>() {
                override fun onSuccess(response: Response<ResponseBean<ScoreListBean>>) {
                    if (pageIndex == 1){
                        adapter.data.clear()
                    }
                    // stop paging once all records reported by the server are loaded
                    if (adapter.data.size + (response.body().data.records!!.size) >= response.body().data.total!!) {
                        refreshLayout.finishLoadMoreWithNoMoreData()
                    } else {
                        // With 10 per page and a total of 25, 0+10 and then 10+10 fall short, so
                        // pageIndex goes to 2 and then 3; on page 3, 20+5 reaches 25 and paging
                        // stops.
                        pageIndex++
                    }
                    adapter.addData(response.body().data.records!!)
                }

                override fun onFinish() {
                    refreshLayout.closeHeaderOrFooter()
                }
            })
    }
}
