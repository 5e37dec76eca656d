/*
 * Shows an order-confirmation screen titled "确认订单", with a product list and three clickable areas.
 * Tapping the address opens AddressManagerActivity, and tapping commit opens PayActivity. Tapping
 * the points text shows a dialog for using points.
 */
package com.sollevia.petshop.view.activity.first

import android.app.Dialog
import android.content.Intent
import android.view.LayoutInflater

import androidx.recyclerview.widget.LinearLayoutManager

import com.sollevia.petshop.R
import com.sollevia.petshop.view.adapter.car.ConfirmOrderItemRvAdapter
import com.sollevia.petshop.view.base.BaseActivity

import java.util.ArrayList

import kotlinx.android.synthetic.main.activity_single_confirm_order.*

class SingleConfirmOrderActivity : BaseActivity() {

    override fun getLayoutId(): Int = R.layout.activity_single_confirm_order

    override fun getTitleContent(): String = "确认订单"

    override fun getReturnData(): Boolean = true

    private lateinit var adapter: ConfirmOrderItemRvAdapter

    override fun initView() {
        recyclerView.layoutManager = LinearLayoutManager(this)
        // The adapter starts with an empty list.
        adapter = ConfirmOrderItemRvAdapter(ArrayList())
        recyclerView.adapter = adapter
        // With nested scrolling off, the list passes no nested scroll events, leaving scrolling to
        // an enclosing container.
        recyclerView.isNestedScrollingEnabled = false
    }

    override fun getData() {

    }

    override fun initEvent() {
        addDisposable(rxClick(address_layout).subscribe {
            startActivity(Intent(this, AddressManagerActivity::class.java))
        })
        addDisposable(rxClick(btn_commit).subscribe {
            startActivity(Intent(this, PayActivity::class.java))
        })
        addDisposable(rxClick(text_integral).subscribe {
            // A new dialog is built on each tap. Its view is inflated with no parent, so it takes
            // no layout parameters from a container.
            val dialog = Dialog(this, R.style.loading_dialog)
            val view = LayoutInflater.from(this).inflate(R.layout.dialog_use_integral, null)
            dialog.setContentView(view)
            dialog.show()
        })
    }
}
