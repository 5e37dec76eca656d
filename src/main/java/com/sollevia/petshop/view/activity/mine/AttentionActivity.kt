package com.sollevia.petshop.view.activity.mine

import android.view.View
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.sollevia.petshop.R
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
        rv_user.adapter = AttentionUserAdapter(mutableListOf())
    }

    override fun initEvent() {
        et_search.setOnEditorActionListener { v, actionId, event ->

            false
        }
    }

    override fun getData() {
    }

    override fun getReturnData() = true

    override fun getTitleContent() = "我的关注"
}
