/*
 * Shows a vertical list of users loaded from a remote endpoint and filtered by the text in
 * et_search. initView hides titleView, installs an empty AttentionUserAdapter and loads once. Each
 * editor action on the search field reloads the list, and every successful response replaces the
 * adapter's whole list.
 */
package com.sollevia.petshop.view.activity.mine

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.lzy.okgo.model.Response
import com.sollevia.petshop.R
import com.sollevia.petshop.bean.UserInfoBean
import com.sollevia.petshop.bean.net.ResponseBean
import com.sollevia.petshop.di.DialogCallback
import com.sollevia.petshop.di.OkUtil
import com.sollevia.petshop.view.base.BaseActivity
import kotlinx.android.synthetic.main.activity_attention.*

class AttentionActivity : BaseActivity() {

    override fun getLayoutId(): Int {
        return R.layout.activity_attention
    }

    override fun initView() {
        titleView.visibility = View.GONE
        val linearLayoutManager = LinearLayoutManager(this)
        linearLayoutManager.orientation = RecyclerView.VERTICAL
        rv_user.layoutManager = linearLayoutManager
        // The adapter starts empty. getData's callback casts rv_user.adapter back to
        // AttentionUserAdapter, so this assignment must happen before the first load.
        rv_user.adapter = AttentionUserAdapter(mutableListOf())
        getData()
    }

    override fun initEvent() {
        et_search.setOnEditorActionListener { v, actionId, event ->
            getData()
            false
        }
    }

    override fun getData() {
        val params = HashMap<String, String>()
        // The current search text is sent untrimmed on every request.
        params["keywords"] = et_search.text.toString()
        OkUtil.getHeaderRequest("http://203.0.113.10:3303/api/graphic/getFocusStore", this, params, object : DialogCallback<ResponseBean<MutableList<UserInfoBean>>>(this) {
            override fun onSuccess(response: Response<ResponseBean<MutableList<UserInfoBean>>>) {
                (rv_user.adapter as AttentionUserAdapter).setNewInstance(response.body().data)
            }
        })
    }

    override fun getReturnData() = true

    override fun getTitleContent() = "我的关注"
}
