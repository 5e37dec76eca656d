/*
 * Shows a vertical list of customer service contacts that is fetched once by a POST request during
 * initView, and dials a contact's number after the user confirms. The adapter created in initView
 * is the shared state: getServiceList fills it, and the click listener set up in initEvent reads
 * rows back from it by position. Pull-to-refresh and load-more are turned off, so the list is
 * never reloaded while the screen is open.
 */
package com.sollevia.petshop.view.activity.mine.setup

import android.content.Intent
import android.net.Uri

import androidx.recyclerview.widget.LinearLayoutManager

import com.lzy.okgo.model.Response
import com.sollevia.petshop.R
import com.sollevia.petshop.bean.ServiceBean
import com.sollevia.petshop.bean.net.ResponseBean
import com.sollevia.petshop.di.DialogCallback
import com.sollevia.petshop.di.OkUtil
import com.sollevia.petshop.utils.ComMethod
import com.sollevia.petshop.view.base.BaseActivity
import com.sollevia.petshop.view.custom.DialogYesOrNoCallBack
import kotlinx.android.synthetic.main.activity_score_info.*

class ServiceActivity : BaseActivity() {
    // Assigned in initView; initEvent and the request callback both use it, so they depend on that
    // assignment having happened first.
    private lateinit var adapter:ServiceAdapter
    override fun getTitleContent(): String {
       return "客服人员"
    }

    override fun getReturnData(): Boolean {
        return true
    }

    override fun getLayoutId(): Int {
       return R.layout.activity_score_info
    }

    override fun getData() {

    }

    override fun initView() {
        val layoutManager = LinearLayoutManager(this)
        layoutManager.orientation = LinearLayoutManager.VERTICAL
        rv_score.layoutManager = layoutManager
        adapter = ServiceAdapter(arrayListOf())
        rv_score.adapter = adapter
        // Registers tv_call as the only child view whose clicks reach the item-child listener set
        // in initEvent.
        adapter.addChildClickViewIds(R.id.tv_call)
        getServiceList()
    }

    override fun initEvent() {
        refreshLayout.setEnableRefresh(false)
        refreshLayout.setEnableLoadMore(false)
        adapter.setOnItemChildClickListener { _, _, position ->
            ComMethod.openYesOrNoDialog(this, "是否拨打客服电话？", "取消", "确定",object :
                DialogYesOrNoCallBack {
                override fun onRightClick() {
                    // The row is looked up by the position captured at tap time, only when the
                    // confirm button is pressed.
                    val data: ServiceBean = adapter.data[position]
                    // ACTION_DIAL opens the dialer with the number filled in without placing the
                    // call, so no call permission is needed.
                    val intent:Intent = Intent(Intent.ACTION_DIAL, Uri.parse("tel:${data.phone}"))
                    startActivity(intent)
                }

                override fun onLeftClick() {

                }

            })

        }
    }
    private fun getServiceList(){
        OkUtil.postHeaderRequest(
            "http://203.0.113.10:3303/api/public/getCustomerServiceList",
            this, object : DialogCallback<ResponseBean<List<ServiceBean>>>(this) {
                override fun onSuccess(response: Response<ResponseBean<List<ServiceBean>>>) {
                    // setNewInstance replaces the whole adapter list with a mutable copy of the
                    // response data.
                    adapter.setNewInstance(response.body().data.toMutableList())
                }
            })
    }
}
