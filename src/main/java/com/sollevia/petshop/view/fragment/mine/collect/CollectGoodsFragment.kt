/*
 * Shows a two-column, paged list of the user's collected items, requested with collect type "1"
 * and ten records per page. A refresh resets pageIndex to 1 and the response handler clears the
 * adapter. A load-more reuses pageIndex, which advances only while records remain. Tapping an item
 * opens GoodsInfoActivity, and any COLLECT_GOODS bus event reloads from page one.
 */
package com.sollevia.petshop.view.fragment.mine.collect

import android.content.Intent
import android.view.View
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import com.chad.library.adapter.base.BaseQuickAdapter
import com.jeremyliao.liveeventbus.LiveEventBus
import com.lzy.okgo.model.Response
import com.sollevia.petshop.R
import com.sollevia.petshop.app.ComNum
import com.sollevia.petshop.bean.CollectGoodsBean
import com.sollevia.petshop.bean.net.ResponseBean
import com.sollevia.petshop.di.JsonCallback
import com.sollevia.petshop.di.OkUtil
import com.sollevia.petshop.view.activity.first.GoodsInfoActivity
import com.sollevia.petshop.view.adapter.mine.CollectGoodsRvAdapter
import com.sollevia.petshop.view.base.BaseRxFragment
import kotlinx.android.synthetic.main.fragment_my_collect.*

class CollectGoodsFragment : BaseRxFragment() {
    private var pageIndex: Int = 1
    // Assigned in initView; initEvent reads it, so initView must run first or the lateinit access
    // throws.
    private lateinit var adapter: CollectGoodsRvAdapter
    override fun getLayoutId(): Int {
        return R.layout.fragment_my_collect
    }

    override fun initView() {
        recyclerView.layoutManager = GridLayoutManager(context,2)
        adapter = CollectGoodsRvAdapter(ArrayList())
        recyclerView.adapter = adapter
        refreshLayout.autoRefresh()
    }

    override fun initEvent() {
        refreshLayout.setOnLoadMoreListener {
            getCollectList()
        }
        refreshLayout.setOnRefreshListener {
            // Lifts the no-more-data state left by the last page, so load-more works again after a
            // refresh.
            it.setNoMoreData(false)
            pageIndex = 1
            getCollectList()
        }

        adapter.setOnItemClickListener{ _: BaseQuickAdapter<*, *>, _: View, i: Int ->
            startActivity(Intent(context, GoodsInfoActivity::class.java).putExtra("goodsId",adapter.data[i].goodsId.toInt().toString()))
        }

        LiveEventBus.get(ComNum.COLLECT_GOODS, String::class.java).observe(this, Observer {
            refreshLayout.autoRefresh()
        })

    }

    private fun getCollectList() {
        val map: HashMap<String, String> = HashMap()
        map["current"] = pageIndex.toString()
        map["size"] = "10"
        map["type"] = "1"
        OkUtil.getHeaderRequest(
            "http://203.0.113.10:3303/api/userCollect/getCollectGoods",
            this,
            map, object : JsonCallback<ResponseBean<CollectGoodsBean>>() {
                override fun onSuccess(response: Response<ResponseBean<CollectGoodsBean>>) {
                    // Clearing first means a first page is checked against total using its own
                    // records only.
                    if (pageIndex == 1) adapter.data.clear()

                    // With total 25: page 1 gives 0+10<25, so pageIndex becomes 2; page 2 gives
                    // 10+10<25, so 3; page 3 gives 20+5>=25 and paging stops.
                    if (adapter.data.size + response.body().data.records!!.size >= response.body().data.total!!) {
                        refreshLayout.finishLoadMoreWithNoMoreData()
                    } else {
                        pageIndex++
                    }
                    adapter.addData(response.body().data.records!!)
                }

                override fun onFinish() {
                    // OkGo calls this after success or failure, so the header or footer never
                    // stays spinning.
                    refreshLayout.closeHeaderOrFooter()
                }
            })
    }


}
