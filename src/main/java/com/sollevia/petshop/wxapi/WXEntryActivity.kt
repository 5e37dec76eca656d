/*
 * Receives WeChat SDK callbacks. handleIntent parses the launching intent and calls onResp, after
 * which the activity finishes; if the intent is not WeChat's, it finishes at once. A successful
 * sign-in runs two chained GET requests, each JSON answer checked for its expected key before
 * going on. Any failure, missing key or cancel ends without a post.
 */
package com.sollevia.petshop.wxapi

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import com.google.gson.Gson
import com.jeremyliao.liveeventbus.LiveEventBus
import com.lzy.okgo.OkGo
import com.lzy.okgo.callback.AbsCallback
import com.lzy.okgo.model.Response
import com.sollevia.petshop.app.ComNum
import com.sollevia.petshop.bean.WXUserInfo
import com.tencent.mm.opensdk.constants.ConstantsAPI
import com.tencent.mm.opensdk.modelbase.BaseReq
import com.tencent.mm.opensdk.modelbase.BaseResp
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import org.json.JSONObject

/**
 * WeChat's answer to a sign-in or a share. A sign-in code is turned into the user's profile through
 * WeChat's web sign-in and posted as WX_LOGIN_SUCCESS (WXUserInfo); a finished share is posted as
 * WX_SHARE_SUCCESS.
 */
class WXEntryActivity : Activity(), IWXAPIEventHandler {
    private lateinit var api: IWXAPI

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The false argument tells the SDK not to check the WeChat app's signature.
        api = WXAPIFactory.createWXAPI(this, ComNum.WX_APP_ID, false)
        if (!api.handleIntent(intent, this)) finish()
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        // setIntent keeps getIntent pointing at the latest answer when the activity is reused.
        setIntent(intent)
        if (!api.handleIntent(intent, this)) finish()
    }

    override fun onReq(req: BaseReq) {
    }

    override fun onResp(resp: BaseResp) {
        if (resp.errCode == BaseResp.ErrCode.ERR_OK) {
            if (resp is SendAuth.Resp) {
                getUserInfo(resp.code)
            } else if (resp.type == ConstantsAPI.COMMAND_SENDMESSAGE_TO_WX) {
                LiveEventBus.get(ComNum.WX_SHARE_SUCCESS, String::class.java).post("")
            }
        }
        // The activity finishes right away, while the sign-in requests continue and post their
        // result later.
        finish()
    }

    /** code -> access_token and openid -> profile; WeChat answers a failure with an errcode. */
    private fun getUserInfo(code: String) {
        getJson("https://api.weixin.qq.com/sns/oauth2/access_token", mapOf("appid" to ComNum.WX_APP_ID,
            "secret" to ComNum.WX_APP_SECRET, "code" to code, "grant_type" to "authorization_code")) { token ->
            if (token.has("access_token")) {
                getJson("https://api.weixin.qq.com/sns/userinfo", mapOf("access_token" to token.getString("access_token"),
                    "openid" to token.getString("openid"))) { user ->
                    if (user.has("openid")) {
                        LiveEventBus.get(ComNum.WX_LOGIN_SUCCESS, WXUserInfo::class.java)
                            .post(Gson().fromJson(user.toString(), WXUserInfo::class.java))
                    }
                }
            }
        }
    }

    private fun getJson(url: String, params: Map<String, String>, onAnswer: (JSONObject) -> Unit) {
        OkGo.get<JSONObject>(url).params(params).execute(object : AbsCallback<JSONObject>() {
            // The raw body is parsed as JSON. A body that is not JSON throws during conversion, so
            // onSuccess does not run for it.
            override fun convertResponse(response: okhttp3.Response): JSONObject = JSONObject(response.body()!!.string())

            override fun onSuccess(response: Response<JSONObject>) = onAnswer(response.body())
        })
    }
}
