/*
 * Shows the user's withdrawal history in a vertical list. initView attaches an adapter with an
 * empty list and then requests the records. The list stays empty until the response arrives, and
 * then the returned data replaces the adapter contents.
 */
package com.sollevia.petshop.view.activity.mine.wallet

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.lzy.okgo.model.Response
import com.sollevia.petshop.R
import com.sollevia.petshop.bean.WalletRecordBean
import com.sollevia.petshop.bean.net.ResponseBean
import com.sollevia.petshop.di.DialogCallback
import com.sollevia.petshop.di.OkUtil
import com.sollevia.petshop.view.base.BaseActivity

import java.util.ArrayList

/**
 *  @功能描述 : 提现记录
 *
 */
class CashOutRecordActivity : BaseActivity() {
    private lateinit var adapter: CashOutRecordAdapter
    override fun getData() {

    }

    override fun getTitleContent(): String {
        return "提现记录"
    }

    override fun getReturnData(): Boolean {
        return true
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_cash_out_record
    }

    override fun initView() {
        val recyclerView = findViewById<RecyclerView>(R.id.rv_cash_out_record)
        val linearLayoutManager = LinearLayoutManager(this)
        linearLayoutManager.orientation = RecyclerView.VERTICAL
        recyclerView.layoutManager = linearLayoutManager
        // This must be assigned before getWithdrawList runs, because the success callback uses
        // this lateinit field.
        adapter = CashOutRecordAdapter(ArrayList())
        recyclerView.adapter = adapter
        //获取提现记录
        getWithdrawList()
    }

    override fun initEvent() {

    }

    /**
     * 获取提现记录
     */
    private fun getWithdrawList() {
        OkUtil.getHeaderRequest("http://203.0.113.10:3303/api/balance/getWithdrawList",this,object :DialogCallback<ResponseBean<List<WalletRecordBean>>>(this){
            override fun onSuccess(response: Response<ResponseBean<List<WalletRecordBean>>>) {
                // toMutableList gives the adapter a new mutable list holding the returned records.
                adapter.setNewInstance(response.body().data.toMutableList())
            }

        })
    }
}
