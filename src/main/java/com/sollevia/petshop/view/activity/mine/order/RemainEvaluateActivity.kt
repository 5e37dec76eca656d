/*
 * Lists the goods in one sub-order that can be reviewed and opens WriteEvaluateActivity for the
 * tapped item. The list is fetched once in initView, using the "orderNo" extra. The success
 * callback fills storeId and the adapter, so storeId stays empty until the response arrives. Any
 * REFRESH_ORDER_LIST event closes the screen.
 */
package com.sollevia.petshop.view.activity.mine.order

import android.content.Intent

import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager

import com.jeremyliao.liveeventbus.LiveEventBus
import com.lzy.okgo.model.Response
import com.sollevia.petshop.R
import com.sollevia.petshop.app.ComNum
import com.sollevia.petshop.bean.CommentGoodsListBean
import com.sollevia.petshop.bean.net.ResponseBean
import com.sollevia.petshop.di.DialogCallback
import com.sollevia.petshop.di.OkUtil
import com.sollevia.petshop.view.adapter.mine.RemainEvaluateItemRvAdapter
import com.sollevia.petshop.view.base.BaseActivity

import kotlinx.android.synthetic.main.activity_remain_evaluate.*

import java.io.Serializable

/**
 * 未评价
 */
class RemainEvaluateActivity : BaseActivity() {
    private lateinit var adapter: RemainEvaluateItemRvAdapter
    /**
     * Still "" if an item is tapped before the request succeeds, and stays "" if it fails.
     */
    private var storeId = ""

    override fun getLayoutId(): Int {
        return R.layout.activity_remain_evaluate
    }

    override fun getReturnData(): Boolean {
        return true
    }

    override fun getTitleContent(): String {
        return "评价列表"
    }

    override fun initView() {
        recyclerView.layoutManager = LinearLayoutManager(this)
        adapter = RemainEvaluateItemRvAdapter(ArrayList())
        recyclerView.adapter = adapter
        // The adapter is assigned on the line above because the callback writes into it.
        getCommentList()
    }

    override fun initEvent() {
        adapter.setOnItemClickListener { quickAdapter, view, i ->
            startActivity(
                Intent(
                    this@RemainEvaluateActivity,
                    WriteEvaluateActivity::class.java
                ).putExtra("data", adapter.data[i] as Serializable)
                    .putExtra("storeId", storeId)
            )
        }
        LiveEventBus.get<String>(ComNum.REFRESH_ORDER_LIST, String::class.java).observe(this, Observer {
            // The posted value is ignored; any event on this key closes the screen, and only while
            // the activity's lifecycle is active.
            finish()
        })
    }

    override fun getData() {

    }

    /**
     *获取评价列列表
     */
    private fun getCommentList() {

        val params: MutableMap<String, String> = HashMap()
        val subOrderNo = intent.getStringExtra("orderNo")
        // Throws NullPointerException if the activity was started without "orderNo".
        params["subOrderNo"] = subOrderNo!!
        OkUtil.getHeaderRequest(
            "http://203.0.113.10:3303/api/order/getCommentGoodsList",
            this,
            params,
            object : DialogCallback<ResponseBean<CommentGoodsListBean>>(this) {
                override fun onSuccess(response: Response<ResponseBean<CommentGoodsListBean>>) {
                    // The value becomes an Int and then text again, so only its whole-number form
                    // is passed to WriteEvaluateActivity.
                    storeId = response.body().data.storeId.toInt().toString()
                    // Replaces the adapter's whole list with the returned goods.
                    adapter.setNewInstance(response.body().data.goodsList)
                }
            })
    }
}
