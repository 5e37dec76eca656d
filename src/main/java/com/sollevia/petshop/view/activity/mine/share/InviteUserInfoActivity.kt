/*
 * Shows the earnings records for one invited user, whose id arrives as the "id" intent extra.
 * `initView` sets up an empty list, then makes a single request whose result replaces the
 * adapter's data. Pull-to-refresh and load-more are both turned off, so that one fetch is all the
 * screen shows.
 */
package com.sollevia.petshop.view.activity.mine.share

import androidx.recyclerview.widget.LinearLayoutManager

import com.lzy.okgo.model.Response
import com.sollevia.petshop.R
import com.sollevia.petshop.bean.UserEarningsBean
import com.sollevia.petshop.bean.net.ResponseBean
import com.sollevia.petshop.di.DialogCallback
import com.sollevia.petshop.di.OkUtil
import com.sollevia.petshop.view.base.BaseActivity

import kotlinx.android.synthetic.main.activity_score_info.*

class InviteUserInfoActivity : BaseActivity() {
    private lateinit var adapter: InviteUserInfoAdapter
    override fun getLayoutId(): Int {
        return R.layout.activity_score_info
    }

    override fun initView() {
        // With both gestures disabled, the list can change only through `getList`, which runs once
        // from `initView`.
        refreshLayout.setEnableLoadMore(false)
        refreshLayout.setEnableRefresh(false)
        val manager = LinearLayoutManager(this)
        manager.orientation = LinearLayoutManager.VERTICAL
        rv_score.layoutManager = manager
        // Starts with an empty list until the request succeeds.
        adapter = InviteUserInfoAdapter(ArrayList())
        rv_score.adapter = adapter
        getList()
    }

    override fun initEvent() {
    }

    override fun getData() {
    }

    private fun getList() {
        val map: MutableMap<String, String> = mutableMapOf()
        // Throws a NullPointerException if the activity was started without an "id" extra.
        map["userInviteId"] = intent.getStringExtra("id")!!
        OkUtil.getHeaderRequest("http://203.0.113.10:3303/api/userCenter/getUserEarnings", this,
            map, object :
                DialogCallback<ResponseBean<MutableList<UserEarningsBean>>>(this) {
                override fun onSuccess(response: Response<ResponseBean<MutableList<UserEarningsBean>>>) {
                    // Replaces the whole adapter list with the response data instead of appending
                    // to it.
                    adapter.setNewInstance(response.body().data)
                }
            })
    }

    override fun getTitleContent(): String {
        return "收益明细"
    }

    override fun getReturnData(): Boolean {
        return true
    }

}
