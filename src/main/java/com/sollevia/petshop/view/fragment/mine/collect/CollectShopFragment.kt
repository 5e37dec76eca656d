/*
 * Shows the user's collected stores as a paged list with pull-to-refresh. Refresh and load-more
 * both call getCollectList; a refresh first sets pageIndex back to 1. Each success adds its
 * records, then either advances the page or ends load-more once the server total is reached.
 * Tapping a row opens ShopInfoActivity with that row's storeId, and a COLLECT_STORE bus event
 * reloads the list.
 */
package com.sollevia.petshop.view.fragment.mine.collect

import android.content.Intent
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import com.jeremyliao.liveeventbus.LiveEventBus
import com.lzy.okgo.model.Response
import com.sollevia.petshop.R
import com.sollevia.petshop.app.ComNum
import com.sollevia.petshop.app.PreferencesManger
import com.sollevia.petshop.bean.CollectShopBean
import com.sollevia.petshop.bean.net.ResponseBean
import com.sollevia.petshop.di.JsonCallback
import com.sollevia.petshop.di.OkUtil
import com.sollevia.petshop.view.activity.first.ShopInfoActivity
import com.sollevia.petshop.view.adapter.mine.CollectShopRvAdapter
import com.sollevia.petshop.view.base.BaseRxFragment
import kotlinx.android.synthetic.main.fragment_my_collect1.view.*

class CollectShopFragment : BaseRxFragment() {
    // Next page to request. It is reset only by the refresh listener.
    private var pageIndex = 1
    private lateinit var adapter: CollectShopRvAdapter
    override fun getLayoutId(): Int = R.layout.fragment_my_collect1

    override fun initView() {
        view!!.recyclerView.layoutManager = LinearLayoutManager(context)
        adapter = CollectShopRvAdapter(mutableListOf())
        view!!.recyclerView.adapter = adapter
        // Starts the first load through the refresh listener.
        view!!.refreshLayout.autoRefresh()
    }

    override fun initEvent() {
        view!!.refreshLayout.setOnLoadMoreListener { getCollectList() }
        view!!.refreshLayout.setOnRefreshListener {
            // Reopens load-more, which an earlier pass may have ended.
            it.setNoMoreData(false)
            pageIndex = 1
            getCollectList()
        }
        adapter.setOnItemClickListener { _, _, position ->
            val intent = Intent(context, ShopInfoActivity::class.java)
            startActivity(intent.putExtra("storeId", "${adapter.data[position].storeId}"))
        }

        LiveEventBus.get(ComNum.COLLECT_STORE, String::class.java).observe(this, Observer {
            view!!.refreshLayout.autoRefresh()
        })

    }

    private fun getCollectList() {
        val map = HashMap<String, String>()
        map["current"] = "$pageIndex"
        map["lat"] =
                PreferencesManger.getValue("latitude", String::class.java).toString()
        map["lon"] =
                PreferencesManger.getValue("longitude", String::class.java).toString()
        map["size"] = "10"
        OkUtil.getHeaderRequest("http://203.0.113.10:3303/api/userCollect/getCollectStore", this, map,
                object : JsonCallback<ResponseBean<CollectShopBean>>() {
                    override fun onSuccess(response: Response<ResponseBean<CollectShopBean>>) {
                        // The old list is cleared only when page 1 comes back, so a failed refresh
                        // keeps the previous items.
                        if (pageIndex == 1) adapter.data.clear()
                        // The count is taken before addData. With 18 items already shown, 2 new
                        // records and a total of 20, the sum reaches 20, so load-more ends and
                        // pageIndex does not change.
                        if (adapter.data.size + response.body().data.records!!.size >= response.body().data.total!!) {
                            view!!.refreshLayout.finishLoadMoreWithNoMoreData()
                        } else {
                            pageIndex++
                        }
                        adapter.addData(response.body().data.records!!)
                    }

                    override fun onFinish() {
                        // Stops the refresh or load-more indicator whether the request succeeded
                        // or failed.
                        view!!.refreshLayout.closeHeaderOrFooter()
                    }
                })
    }

}
