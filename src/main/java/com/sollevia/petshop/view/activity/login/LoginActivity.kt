/*
 * Logs a user in with a phone number and an SMS code, or through WeChat or QQ authorization, and
 * replaces itself with MainActivity once a token is stored. initView builds the Tencent client and
 * its QQ login listener, and initEvent wires each clickable view plus the WeChat success event.
 * The SMS path (login) and the third-party path (authLogin) succeed the same way: the returned
 * user goes into the RongIM user cache, the jwt and rong tokens are saved, and MainActivity
 * starts. QQ login has two stages: the login listener stores the open id and access token, then
 * getQQUserInfo fetches the profile before calling authLogin. Agreement acceptance is known only
 * from which drawable image_choice currently shows.
 */
package com.sollevia.petshop.view.activity.login

import android.content.Intent
import android.net.Uri
import android.util.Log
import android.view.View

import androidx.core.content.ContextCompat

import com.google.gson.Gson
import com.hjq.toast.ToastUtils
import com.jakewharton.rxbinding4.view.clicks
import com.jeremyliao.liveeventbus.LiveEventBus
import com.lzy.okgo.model.HttpHeaders
import com.lzy.okgo.model.Response
import com.sollevia.petshop.R
import com.sollevia.petshop.app.ComNum
import com.sollevia.petshop.app.PreferencesManger
import com.sollevia.petshop.bean.QQLoginInfo
import com.sollevia.petshop.bean.QQUserInfo
import com.sollevia.petshop.bean.TokenBean
import com.sollevia.petshop.bean.WXUserInfo
import com.sollevia.petshop.bean.net.BaseMessageBean
import com.sollevia.petshop.bean.net.ResponseBean
import com.sollevia.petshop.di.DialogCallback
import com.sollevia.petshop.di.OkUtil
import com.sollevia.petshop.utils.ComMethod
import com.sollevia.petshop.utils.SmsTimeUtils
import com.sollevia.petshop.view.activity.HtmlActivity
import com.sollevia.petshop.view.activity.MainActivity
import com.sollevia.petshop.view.activity.WebActivity
import com.sollevia.petshop.view.base.BaseActivity
import com.tencent.connect.UserInfo
import com.tencent.mm.opensdk.modelmsg.SendAuth
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.tencent.tauth.IUiListener
import com.tencent.tauth.Tencent
import com.tencent.tauth.UiError

import io.rong.imkit.RongIM

import kotlinx.android.synthetic.main.activity_login.*

class LoginActivity : BaseActivity() {
    // Runs the setup the click handlers depend on: image_qq dereferences mTencent with !!, and
    // onActivityResult passes qqCallback to the Tencent SDK.
    override fun initView() {
        titleLayout.visibility = View.GONE
        mTencent = Tencent.createInstance(ComNum.QQ_APP_ID, applicationContext)
        qqCallback = object : IUiListener {
            override fun onComplete(response: Any?) {
                val fromJson =
                    Gson().fromJson<QQLoginInfo>(response.toString(), QQLoginInfo::class.java)
                // The open id and access token must be set on mTencent before getQQUserInfo,
                // because that method builds its UserInfo from mTencent.qqToken.
                mTencent!!.openId = fromJson.openid
                mTencent!!.setAccessToken(
                    fromJson.access_token,
                    fromJson.expires_in
                )
                getQQUserInfo(fromJson.openid)
            }

            override fun onError(error: UiError?) {
            }

            override fun onCancel() {
            }

            override fun onWarning(code: Int) {
            }

        }
        // A saved non-blank token skips login entirely. finish() does not return, so the countdown
        // check below still runs on this path.
        if (!ComMethod.isBlank(PreferencesManger.getToken())){
            startActivity(Intent(this,MainActivity::class.java))
            finish()
        }
        // sendMsg calls check(1, false) before starting the countdown, so this restores the
        // get-code button's countdown when the screen is reopened.
        if (SmsTimeUtils.check(1, true)) {
            SmsTimeUtils.startCountdown(text_get_code)
        }
    }

    private var mTencent: Tencent? = null
    private var qqCallback: IUiListener? = null
    override fun initEvent() {
        // Password login replaces this screen, while register below keeps it on the back stack.
        addDisposable(text_pwd_login.rxClick().subscribe {
            startActivity(Intent(this, PwdLoginActivity::class.java))
            finish()
        })
        addDisposable(text_get_code.rxClick().subscribe {
            if (!ComMethod.isMobileNO(edit_phone.text.toString())){
                ToastUtils.show("请输入正确的手机号")
            }else{
                sendMsg()
            }
        })
        addDisposable(register_layout.rxClick().subscribe {
            startActivity(Intent(this, RegisterActivity::class.java))
        })
        addDisposable(btn_login.rxClick().subscribe {
            // Checks run in order (phone, then code, then agreement), and only the first failure
            // is shown as a toast.
            when {
                !ComMethod.isMobileNO(edit_phone.text.toString()) -> {
                    ToastUtils.show("请输入正确的手机号")
                }
                ComMethod.isBlank(edit_code.text.toString()) -> {
                    ToastUtils.show("请输入验证码")
                }
                // icon_check is the unchecked state: the agreement has not been accepted
                image_choice.drawable.current.constantState == ContextCompat.getDrawable(this, R.mipmap.icon_check)!!.current.constantState -> {
                    ToastUtils.show("请先同意用户协议")
                }
                else -> {
                    login()
                }
            }
        })
        // Flips image_choice between the two mipmaps. Its drawable is the only record of
        // acceptance that the login button checks.
        addDisposable(protocol_layout.clicks().subscribe{
            if (image_choice.drawable.current.constantState == ContextCompat.getDrawable(this,R.mipmap.icon_check)!!.current.constantState){
                image_choice.setImageDrawable(ContextCompat.getDrawable(this,R.mipmap.icon_checked))
            }else{
                image_choice.setImageDrawable(ContextCompat.getDrawable(this,R.mipmap.icon_check))
            }
        })
        addDisposable(text_protocol.rxClick().subscribe {
            startActivity(Intent(this,WebActivity::class.java).putExtra("type",5))
        })
        addDisposable(text_protocol2.rxClick().subscribe {
            startActivity(Intent(this,HtmlActivity::class.java).putExtra("path","https://www.app-site.example/rules/privacy_policy.html"))
        })
        // The WeChat result does not come back to this handler. Login continues only when the
        // WX_LOGIN_SUCCESS event observed below is posted.
        addDisposable(image_wx.rxClick().subscribe {
            val api = WXAPIFactory.createWXAPI(this, ComNum.WX_APP_ID, true)
            api.registerApp(ComNum.WX_APP_ID)
            if (api.isWXAppInstalled) {
                val req = SendAuth.Req()
                req.scope = "snsapi_userinfo"
                req.state = "wechat_sdk_demo_test_neng"
                api.sendReq(req)
            } else {
                ToastUtils.show("用户未安装微信")
            }

        })
        // The QQ result arrives through onActivityResult, which forwards it to qqCallback.
        addDisposable(image_qq.rxClick().subscribe {
            mTencent!!.login(
                this,
                "all",
                qqCallback
            )
        })
        // The observer is bound to this activity's lifecycle. thirdType 1 marks WeChat here, and
        // getQQUserInfo sends 2 for QQ.
        LiveEventBus.get(ComNum.WX_LOGIN_SUCCESS, WXUserInfo::class.java).observe(this,
            {
                val map = HashMap<String, Any>()
                map["thirdKey"] = it.openid
                map["headImg"] = it.headimgurl
                map["name"] = it.nickname
                map["thirdType"] = 1
                authLogin(map)
            })

    }

    // Sends type and phone as query parameters. The countdown starts only in onSuccess, so a
    // failed request leaves the button usable.
    private fun sendMsg() {
        val map = HashMap<String, String>()
        map["type"] = "1"
        map["phone"] = edit_phone.text.toString()
        OkUtil.getRequest("http://203.0.113.1:3303/api/sms/getSmsCode", this, map,
            object : DialogCallback<BaseMessageBean>(this) {
                override fun onSuccess(response: Response<BaseMessageBean>) {
                    ToastUtils.show("短信发送成功，请注意查收！")
                    SmsTimeUtils.check(1,false)
                    SmsTimeUtils.startCountdown(text_get_code)
                }
            })
    }

    // Sends phone, code and type "2" as a JSON body. The code is not checked locally beyond being
    // non-blank.
    private fun login() {
        val map = HashMap<String, Any>()
        map["phone"] = edit_phone.text.toString()
        map["code"] = edit_code.text.toString()
        map["type"] = "2"
        OkUtil.postRequest(
            "http://203.0.113.1:3303/api/user/login", this, Gson().toJson(map),
            object : DialogCallback<ResponseBean<TokenBean>>(this) {
                override fun onSuccess(response: Response<ResponseBean<TokenBean>>) {
                    // toInt().toString() gives a plain digit string for RongIM, so an id of 12.0
                    // becomes "12". The string template turns a null headImg into the text "null"
                    // before parsing.
                    val userInfo = io.rong.imlib.model.UserInfo(
                        response.body().data.id.toInt().toString(),
                        response.body().data.name,
                        Uri.parse("${response.body().data.headImg}")
                    )
                    RongIM.getInstance()
                        .refreshUserInfoCache(
                            userInfo
                        )
                    PreferencesManger.saveToken(
                        response.body().data.jwtToken,
                        response.body().data.rongToken
                    )
                    startActivity(Intent(this@LoginActivity, MainActivity::class.java))
                    finish()
                }
            })
    }

    // The caller supplies thirdKey, headImg, name and thirdType. The server's band flag decides
    // whether the account can log in now or must first bind a phone.
    private fun authLogin(map: HashMap<String, Any>) {
        val head = HttpHeaders()
        head.put("token", PreferencesManger.getToken())
        OkUtil.postRequest(
            "http://203.0.113.1:3303/api/user/loginThird", this, Gson().toJson(map),
            object : DialogCallback<ResponseBean<TokenBean>>(this) {
                override fun onSuccess(response: Response<ResponseBean<TokenBean>>) {
                    if (response.body().data.band) {
                        val userInfo = io.rong.imlib.model.UserInfo(
                            response.body().data.id.toInt().toString(),
                            response.body().data.name,
                            Uri.parse("${response.body().data.headImg}")
                        )
                        RongIM.getInstance()
                            .refreshUserInfoCache(
                                userInfo
                            )
                        PreferencesManger.saveToken(
                            response.body().data.jwtToken,
                            response.body().data.rongToken
                        )
                        startActivity(Intent(this@LoginActivity, MainActivity::class.java))
                        finish()
                    } else {
                        // An unbound account goes to BindPhoneActivity with the whole response
                        // data. This activity is not finished, so back returns here.
                        startActivity(
                            Intent(
                                this@LoginActivity,
                                BindPhoneActivity::class.java
                            ).putExtra("data", response.body().data)
                        )

                    }
                }
            })
    }

    private var userInfo: UserInfo? = null
    // Needs mTencent to already hold the open id and access token set in qqCallback. The thirdKey
    // sent is the openid argument, not a field of the profile response.
    fun getQQUserInfo(openid: String) {
        userInfo = UserInfo(this, mTencent!!.qqToken)
        userInfo!!.getUserInfo(object : IUiListener {
            override fun onComplete(o: Any) {
                Log.e("手机qq登录回调-->", "" + o.toString())
                val fromJson =
                    Gson().fromJson<QQUserInfo>(o.toString(), QQUserInfo::class.java)
                val map = HashMap<String, Any>()
                map["thirdKey"] = openid
                map["headImg"] = fromJson.figureurl_qq_2
                map["name"] = fromJson.nickname
                map["thirdType"] = 2
                authLogin(map)
            }

            override fun onCancel() {
            }

            override fun onError(uiError: UiError) {
            }

            override fun onWarning(code: Int) {
            }

        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Without this forwarding the QQ login result never reaches qqCallback, and QQ login stops
        // after authorization.
        Tencent.onActivityResultData(requestCode, resultCode, data, qqCallback)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_login
    }

    override fun getTitleContent(): String {
        // Empty because titleLayout is hidden in initView.
        return ""
    }

    override fun getReturnData(): Boolean {
        return true
    }

    override fun getData() {
    }
}
