/*
 * Shows the daily-special goods in a two-column grid and opens a product's detail page when one is
 * tapped. initView hides the base title bar, makes the status bar transparent, builds the grid and
 * starts the list request. initEvent wires this page's own back button and the item clicks. Both
 * depend on the adapter that initView creates.
 */
package com.sollevia.petshop.view.activity.first

import android.content.Intent
import android.view.View

import androidx.recyclerview.widget.GridLayoutManager

import com.gyf.immersionbar.ImmersionBar
import com.lzy.okgo.model.Response
import com.sollevia.petshop.R
import com.sollevia.petshop.bean.SecKillListBean
import com.sollevia.petshop.bean.net.ResponseBean
import com.sollevia.petshop.di.DialogCallback
import com.sollevia.petshop.di.OkUtil
import com.sollevia.petshop.view.adapter.first.DiscountRvAdapter
import com.sollevia.petshop.view.base.BaseActivity

import io.reactivex.rxjava3.functions.Consumer

import kotlinx.android.synthetic.main.activity_discount.*

import java.util.HashMap

/**
 * 每日特价
 */
class DiscountActivity : BaseActivity() {
    override fun initView() { //沉浸式状态栏
        // The base title is hidden, so back navigation is handled by title_layout_back in
        // initEvent instead.
        titleLayout.visibility = View.GONE
        ImmersionBar.with(this)
            .fitsSystemWindows(false)
            .statusBarColor(R.color.transparent)
            .statusBarDarkFont(false)
            .transparentStatusBar()
            .init()
        recyclerView.layoutManager = GridLayoutManager(this, 2)
        adapter = DiscountRvAdapter(mutableListOf())
        recyclerView.adapter = adapter
        getList()
    }

    override fun initEvent() {
        addDisposable(
            rxClick(title_layout_back).subscribe(
                Consumer {
                    finish()
                }
            )
        )
        // Reads the tapped item from the adapter's current data, so the position always matches
        // what is on screen.
        adapter.setOnItemClickListener { _, _, position ->
            val goodsBean = adapter.data[position]
            startActivity(
                Intent(
                    this,
                    GoodsInfoActivity::class.java
                )
                    .putExtra(
                        "goodsId",
                        goodsBean.goodsId.toInt().toString()
                    )
            )
        }
    }

    override fun getData() {}
    override fun getTitleContent(): String = ""
    override fun getLayoutId(): Int = R.layout.activity_discount
    override fun getReturnData(): Boolean = true
    /**
     * Set in initView; initEvent registers the click listener on it, so initView must run first or
     * access throws.
     */
    private lateinit var adapter: DiscountRvAdapter

    private fun getList() {
        val params= HashMap<String, String>()
        // Sends the query parameter type = "2" with the list request.
        params["type"] = "2"
        OkUtil.getHeaderRequest(
            "http://203.0.113.10:3303/api/activity/getStoreGoodsList", this,params,
            object : DialogCallback<ResponseBean<SecKillListBean>>(this) {
                override fun onSuccess(response: Response<ResponseBean<SecKillListBean>>) {
                    // Replaces the whole grid content with the returned activityGoodsList on each
                    // successful load.
                    adapter.setNewInstance(response.body().data.activityGoodsList)
                }
            }
        )
    }
}
