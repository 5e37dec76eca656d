/*
 * A fixed after-sale result screen that only sets up views: an order item list and a four-column
 * image grid, both given empty adapters, plus a flow layout of five reason tags. Each tag is
 * inflated as a TextView with the layout tag_flow_after_sale. initEvent and getData are empty, so
 * this class fills neither list and handles no taps.
 */
package com.sollevia.petshop.view.activity.mine.order

import android.view.LayoutInflater
import android.view.View
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager

import com.sollevia.petshop.R
import com.sollevia.petshop.view.adapter.mine.ImageShowRvAdapter
import com.sollevia.petshop.view.adapter.mine.OrderItemRvAdapter
import com.sollevia.petshop.view.base.BaseActivity
import com.zhy.view.flowlayout.FlowLayout
import com.zhy.view.flowlayout.TagAdapter

import kotlinx.android.synthetic.main.activity_after_sale_success.*

/**
 * 申请售后成功
 */
class AfterSaleSuccessActivity : BaseActivity() {
    private lateinit var adapter: OrderItemRvAdapter
    private lateinit var mTagAdapter: TagAdapter<String>
    // Backs the tag adapter, so the labels must be added before the adapter is built; initView
    // appends without clearing, so a second call would show every tag twice.
    private val mVals: MutableList<String> = java.util.ArrayList()
    override fun getLayoutId(): Int {
        return R.layout.activity_after_sale_success
    }

    override fun getReturnData(): Boolean {
        return true
    }

    override fun getTitleContent(): String {
        return ""
    }

    override fun initView() {
        recyclerView.layoutManager = LinearLayoutManager(this)
        adapter = OrderItemRvAdapter(ArrayList())
        recyclerView.adapter = adapter
        // Turns off the list's own nested scrolling so that an enclosing scroll container does the
        // scrolling.
        recyclerView.isNestedScrollingEnabled = false
        mVals.add("价格变化")
        mVals.add("拍错商品")
        mVals.add("不喜欢")
        mVals.add("不想买")
        mVals.add("其他")
        mTagAdapter = object : TagAdapter<String>(mVals) {
            override fun getView(parent: FlowLayout, position: Int, s: String?): View {
                // attachToRoot is false because the FlowLayout adds the returned view itself; the
                // cast needs the layout's root to be a TextView, or it throws ClassCastException.
                val tv = LayoutInflater.from(this@AfterSaleSuccessActivity).inflate(R.layout.tag_flow_after_sale, parent,false) as TextView
                tv.text = s
                return tv
            }

        }
        tagFlowLayout.adapter = mTagAdapter
        image_recycler.layoutManager = GridLayoutManager(this, 4)
        image_recycler.adapter = ImageShowRvAdapter(java.util.ArrayList())
    }

    override fun initEvent() {

    }

    override fun getData() {

    }
}
