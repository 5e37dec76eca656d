/*
 * Lists balance records in a vertical RecyclerView under the title "记录明细". initView installs an
 * adapter over an empty list and then requests the records. The success callback replaces the
 * adapter's data in one step. initEvent and getData are empty, so the list is loaded only from
 * initView.
 */
package com.sollevia.petshop.view.activity.mine.wallet

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.lzy.okgo.model.Response
import com.sollevia.petshop.R
import com.sollevia.petshop.bean.BalanceBean
import com.sollevia.petshop.bean.net.ResponseBean
import com.sollevia.petshop.di.DialogCallback
import com.sollevia.petshop.di.OkUtil
import com.sollevia.petshop.view.base.BaseActivity

class WalletInfoActivity : BaseActivity() {

    /**
     * Assigned in initView before getWithdrawList starts the request, so the success callback
     * finds it set.
     */
    private lateinit var adapter : WalletInfoAdapter

    override fun getLayoutId(): Int {
        return R.layout.activity_cash_out_record
    }

    override fun getTitleContent(): String {
        return "记录明细"
    }

    override fun getReturnData(): Boolean {
        return true
    }

    override fun initView() {
        val rvCashOutRecord = findViewById<RecyclerView>(R.id.rv_cash_out_record)
        rvCashOutRecord.layoutManager = LinearLayoutManager(this)

        adapter = WalletInfoAdapter(ArrayList())
        rvCashOutRecord.adapter = adapter

        getWithdrawList()
    }

    override fun initEvent() {
    }

    override fun getData() {
    }

    /**
     * 获取明细数据
     */
    private fun getWithdrawList() {
        OkUtil.postHeaderRequest("http://203.0.113.10:3303/api/balance/getBalanceList", this, object : DialogCallback<ResponseBean<List<BalanceBean>>>(this) {

            override fun onSuccess(response: Response<ResponseBean<List<BalanceBean>>>) {
                // toMutableList makes a new mutable list from the response data, and
                // setNewInstance replaces everything shown before.
                adapter.setNewInstance(response.body().data.toMutableList())
            }
        })

    }
}
