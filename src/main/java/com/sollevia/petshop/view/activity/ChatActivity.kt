/*
 * Hosts a chat screen: the title comes from the launching intent's data URI, a conversation
 * fragment fills the container, and a user-info provider is registered with the messaging SDK. The
 * provider returns null at once and starts a network request. When the reply arrives, the name and
 * avatar go into the SDK's cache. onDestroy removes the provider that initView set.
 */
package com.sollevia.petshop.view.activity

import android.net.Uri
import com.gyf.immersionbar.ImmersionBar
import com.lzy.okgo.model.Response
import com.sollevia.petshop.R
import com.sollevia.petshop.bean.UserInfoBean
import com.sollevia.petshop.bean.net.ResponseBean
import com.sollevia.petshop.di.JsonCallback
import com.sollevia.petshop.di.OkUtil
import com.sollevia.petshop.view.base.BaseActivity
import io.rong.imkit.RongIM
import io.rong.imkit.fragment.ConversationFragment
import io.rong.imlib.model.UserInfo
import java.util.HashMap

class ChatActivity : BaseActivity() {
    override fun getTitleContent(): String? {
        // intent.data must be set, or !! throws; a missing "title" parameter gives the text "null"
        // through toString().
        val uri = intent.data!!
        return uri.getQueryParameter("title").toString()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_chat
    }

    override fun getReturnData(): Boolean {
        return true
    }

    override fun getData() {

    }

    override fun initView() {

        var conversation = ConversationFragment()

        var beginTransaction = supportFragmentManager.beginTransaction()
        beginTransaction.replace(R.id.container, conversation)
        beginTransaction.commit()

        // 适配键盘
        ImmersionBar.with(this).keyboardEnable(true).init()

        // 异步请求用户信息，结果通过refreshUserInfoCache刷新
        RongIM.setUserInfoProvider({ userId -> getUserInfo(userId!!); null }, true)

    }

    override fun initEvent() {

    }

    override fun onDestroy() {
        // Clearing the provider stops the SDK from calling back into this destroyed activity.
        RongIM.setUserInfoProvider(null, true)
        super.onDestroy()
    }


    private fun getUserInfo(userId: String) {

        val paramsMap = HashMap<String, String>()
        paramsMap["userId"] = userId

        OkUtil.getHeaderRequest("http://203.0.113.1:3303/api/userCenter/getOtherUserInfo", this, paramsMap, object : JsonCallback<ResponseBean<UserInfoBean>>() {
            override fun onSuccess(response: Response<ResponseBean<UserInfoBean>>) {
                val name = response.body().data.name

                val headUrl = response.body().data.headImg

                val uri = Uri.parse(headUrl)

                val userInfo= UserInfo(userId, name, uri)
                RongIM.getInstance().refreshUserInfoCache(userInfo)
            }
        })


    }

}
