/*
 * Shows the user's collected videos as a paged list, ten per request. Pull-to-refresh, the initial
 * auto refresh and any REFRESH_VIDEO bus event all go through the refresh listener, which resets
 * pageIndex to 1 and refetches. Load-more fetches whatever page pageIndex points at. The response
 * handler fills the adapter and then either advances pageIndex or marks the footer as having no
 * more data. Tapping a row opens VideoInfoActivity with that item.
 */
package com.sollevia.petshop.view.fragment.mine.collect

import android.content.Intent
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import com.jeremyliao.liveeventbus.LiveEventBus
import com.lzy.okgo.model.Response
import com.sollevia.petshop.R
import com.sollevia.petshop.app.ComNum
import com.sollevia.petshop.bean.ArticleVideoListBean
import com.sollevia.petshop.bean.net.ResponseBean
import com.sollevia.petshop.di.JsonCallback
import com.sollevia.petshop.di.OkUtil
import com.sollevia.petshop.view.activity.VideoInfoActivity
import com.sollevia.petshop.view.adapter.channel.ChannelVideoRvAdapter
import com.sollevia.petshop.view.base.BaseRxFragment
import kotlinx.android.synthetic.main.fragment_collect_video.*
import java.io.Serializable

class CollectVideoFragment:BaseRxFragment() {
    /**
     * Page to request next. It starts at 1 and only advances after a response that still leaves
     * items on the server.
     */
    private var pageIndex = 1
    private lateinit var adapter: ChannelVideoRvAdapter
    override fun getLayoutId(): Int {
        return R.layout.fragment_collect_video
    }

    override fun initView() {
        recyclerView.layoutManager = LinearLayoutManager(context)
        adapter= ChannelVideoRvAdapter(arrayListOf())
        recyclerView.adapter=adapter
        refreshLayout.autoRefresh()
    }

    override fun initEvent() {
        refreshLayout.setOnLoadMoreListener { getCollectList() }
        refreshLayout.setOnRefreshListener {
            // Clearing the no-more-data flag re-enables load-more after an earlier fetch reached
            // the end.
            it.setNoMoreData(false)
            pageIndex=1
            getCollectList()
        }
        adapter.setOnItemClickListener { _, _, position ->
            startActivity(
                Intent(context, VideoInfoActivity::class.java)
                    .putExtra("data",adapter.data[position] as Serializable)
            )
        }
        LiveEventBus.get(ComNum.REFRESH_VIDEO, String::class.java)
            .observe(this, Observer {
                //刷新列表
                refreshLayout.autoRefresh()
            })
    }

    private fun getCollectList() {
        val hashMap = HashMap<String, String>()
        hashMap["current"] = pageIndex.toString()
        hashMap["size"] = "10"
        hashMap["type"] = "6"
        OkUtil.getHeaderRequest("http://203.0.113.10:3303/api/userCollect/getCollectGraphic",this, hashMap, object :
            JsonCallback<ResponseBean<ArticleVideoListBean>>() {
            override fun onSuccess(response: Response<ResponseBean<ArticleVideoListBean>>) {
                if (pageIndex==1){
                    adapter.data.clear()
                }

                // Rows already shown plus this page are compared with total before the page is
                // added. Example: 10 shown, 10 new and total 18 gives 20 >= 18, so paging ends;
                // with total 30, pageIndex moves from 2 to 3.
                if (adapter.data.size+response.body().data.records!!.size>=response.body().data.total!!){
                    refreshLayout.finishLoadMoreWithNoMoreData()
                }else{  pageIndex++ }
                adapter.addData(response.body().data.records!!)
            }

            override fun onFinish() {
                // OkGo calls onFinish after success or failure, so the header or footer spinner
                // stops either way.
                refreshLayout.closeHeaderOrFooter()
            }
        })
    }
}
