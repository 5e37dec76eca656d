/*
 * Shows the user's invite results, namely the number of invited people, the total commission and a
 * list of invited users. It also links to the invite rules, the wallet and the invite-code screen.
 * getData starts one request whose success callback fills the counters and swaps the adapter's
 * list. initView creates the adapter that initEvent and that callback both use.
 */
package com.sollevia.petshop.view.activity.mine.share

import android.content.Intent
import android.graphics.Color
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.aries.ui.view.radius.RadiusTextView
import com.lzy.okgo.model.Response
import com.sollevia.petshop.R
import com.sollevia.petshop.bean.InviteBean
import com.sollevia.petshop.bean.net.ResponseBean
import com.sollevia.petshop.di.DialogCallback
import com.sollevia.petshop.di.OkUtil
import com.sollevia.petshop.view.activity.WebActivity
import com.sollevia.petshop.view.activity.mine.wallet.WalletActivity
import com.sollevia.petshop.view.base.BaseActivity

class InviteActivity : BaseActivity() {

    /**
     * Being lateinit, this must be assigned in initView before initEvent or the request callback
     * touch it, or an UninitializedPropertyAccessException is thrown.
     */
    private lateinit var adapter: InviteUserAdapter

    override fun getData() {
        getInviteInfo()
    }

    override fun initView() {
        findViewById<TextView>(R.id.title_right).setTextColor(Color.parseColor("#cc222222"))
        findViewById<TextView>(R.id.title_right).text = "邀请规则"
        val linearLayoutManager = LinearLayoutManager(this)
        linearLayoutManager.orientation = RecyclerView.VERTICAL
        findViewById<RecyclerView>(R.id.rv_user).layoutManager = linearLayoutManager
        // Starts empty; rows appear only after getInviteInfo succeeds and calls setNewInstance.
        adapter = InviteUserAdapter(mutableListOf())
        findViewById<RecyclerView>(R.id.rv_user).adapter = adapter
    }

    override fun initEvent() {
        findViewById<TextView>(R.id.title_right).setOnClickListener {
            val intent = Intent(this, WebActivity::class.java)
                .putExtra("type", 7)
            startActivity(intent)
        }
        findViewById<RadiusTextView>(R.id.tv_wallet).setOnClickListener {
            val intent = Intent(this, WalletActivity::class.java)
            startActivity(intent)
        }
        // Inside this listener, intent is the activity's own launch intent, so the invite code it
        // was started with is passed on unchanged.
        findViewById<ImageView>(R.id.iv_img).setOnClickListener {
            startActivity(Intent(this, InviteCodeActivity::class.java)
                .putExtra("code", intent.getStringExtra("code")))
        }
        // The position indexes adapter.data, the list last set by setNewInstance. The clicked
        // user's id is passed as the "id" extra.
        adapter.setOnItemClickListener { _, _, position ->
            startActivity(Intent(this, InviteUserInfoActivity::class.java).putExtra("id", adapter.data[position].id))
        }
    }

    private fun getInviteInfo() {
        OkUtil.getHeaderRequest("http://203.0.113.10:3303/api/userCenter/getInviteInfo", this,
            object : DialogCallback<ResponseBean<InviteBean>>(this) {
                override fun onSuccess(response: Response<ResponseBean<InviteBean>>) {
                    // Runs before the counters and list are filled from the response body.
                    initChild()
                    // Appends a unit suffix to the count, so a number of 3 displays as "3人".
                    findViewById<TextView>(R.id.text_num).text = "${response.body().data.number}人"
                    findViewById<TextView>(R.id.tv_total_money).text =
                        "累计返佣金额${response.body().data.money}元"
                    // Replaces the whole list rather than appending to it, so another successful
                    // request shows only the latest userList.
                    adapter.setNewInstance(response.body().data.userList)
                }
            })
    }


    override fun getLayoutId(): Int {
        return R.layout.activity_invite
    }

    override fun getTitleContent(): String {
        return "邀请好友"
    }

    override fun getReturnData(): Boolean {
        return false
    }

}
