/*
 * Binds a phone number to the account described by the TokenBean passed in under "data". The user
 * must supply an SMS code and a new password. The get-code button checks the phone number and
 * calls sendMsg, which starts the button countdown on success. The next button checks every field
 * and calls bindPhone. bindPhone sends the request with the incoming jwtToken and, on success,
 * refreshes the RongIM user cache, saves the returned tokens and moves to MainActivity.
 */
package com.sollevia.petshop.view.activity.login

import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.EditText

import com.aries.ui.view.radius.RadiusEditText
import com.hjq.toast.ToastUtils
import com.lzy.okgo.model.Response
import com.sollevia.petshop.R
import com.sollevia.petshop.app.PreferencesManger
import com.sollevia.petshop.bean.TokenBean
import com.sollevia.petshop.bean.net.BaseMessageBean
import com.sollevia.petshop.bean.net.ResponseBean
import com.sollevia.petshop.di.DialogCallback
import com.sollevia.petshop.di.OkUtil
import com.sollevia.petshop.utils.ComMethod
import com.sollevia.petshop.utils.SmsTimeUtils
import com.sollevia.petshop.view.activity.MainActivity
import com.sollevia.petshop.view.base.BaseActivity

import io.rong.imkit.RongIM
import io.rong.imlib.model.UserInfo

import java.util.regex.Pattern

class BindPhoneActivity : BaseActivity() {

    private lateinit var mInfoBean: TokenBean

    override fun initView() {
        // The cast throws if the extra is missing or is not a TokenBean, so the caller must always
        // supply it.
        mInfoBean = intent.getSerializableExtra("data") as TokenBean
        titleView.visibility = View.GONE
        // Restarts the countdown on the get-code button when SmsTimeUtils.check(1, true) returns
        // true. sendMsg calls the same check with false just before it starts a new countdown.
        if (SmsTimeUtils.check(1, true)) {
            SmsTimeUtils.startCountdown(findViewById(R.id.text_get_code))
        }
    }

    override fun initEvent() {
        addDisposable(
            rxClick(findViewById(R.id.text_get_code)).subscribe {
                // The phone number is checked before any SMS request is sent.
                if (!ComMethod.isMobileNO(findViewById<EditText>(R.id.edit_phone).text.toString())) {
                    ToastUtils.show("请输入正确的手机号")
                    return@subscribe
                }
                sendMsg()
            }
        )
        addDisposable(
            rxClick(findViewById(R.id.button_next)).subscribe {
                // Checks run in order: phone, code, password presence, then password format. The
                // first failure shows a toast and stops, so bindPhone runs only when all four
                // pass.
                if (!ComMethod.isMobileNO(findViewById<EditText>(R.id.edit_phone).text.toString())) {
                    ToastUtils.show("请输入正确的手机号")
                    return@subscribe
                }
                if (ComMethod.isBlank(findViewById<RadiusEditText>(R.id.edit_code).text.toString())) {
                    ToastUtils.show("请输入验证码")
                    return@subscribe
                }
                if (ComMethod.isBlank(findViewById<RadiusEditText>(R.id.edit_pwd).text.toString())) {
                    ToastUtils.show("请输入密码")
                    return@subscribe
                }
                // The two lookaheads reject passwords made only of digits or only of letters, so 8
                // to 20 ASCII alphanumerics with at least one of each are required. For example,
                // "abcd1234" passes, while "12345678", "abcdefgh" and "abc123" fail.
                if (!Pattern.matches(
                        "^(?![0-9]+\$)(?![a-zA-Z]+\$)[0-9A-Za-z]{8,20}\$",
                        findViewById<RadiusEditText>(R.id.edit_pwd).text.toString()
                    )
                ) {
                    ToastUtils.show("请输入由数字或字母组成的8-20位密码")
                    return@subscribe
                }
                bindPhone()
            }
        )
    }

    private fun sendMsg() {
        val map = mutableMapOf(
            "type" to "1",
            "phone" to findViewById<EditText>(R.id.edit_phone).text.toString()
        )
        OkUtil.getRequest("http://203.0.113.10:3303/api/sms/getSmsCode",
            this, map, object : DialogCallback<BaseMessageBean>(this) {
                override fun onSuccess(response: Response<BaseMessageBean>) {
                    ToastUtils.show("短信发送成功，请注意查收！")
                    // The countdown starts only after the server reports success.
                    SmsTimeUtils.check(1, false)
                    SmsTimeUtils.startCountdown(findViewById(R.id.text_get_code))
                }
            })
    }

    private fun bindPhone() {
        val map = mutableMapOf<String, String>()
        map["code"] = findViewById<RadiusEditText>(R.id.edit_code).text.toString()
        map["phone"] = findViewById<EditText>(R.id.edit_phone).text.toString()
        // The password is sent through ComMethod.stringToMd5 rather than as typed.
        map["password"] = ComMethod.stringToMd5(findViewById<RadiusEditText>(R.id.edit_pwd).text.toString())
        // The request authenticates with the jwtToken from the incoming bean. New tokens are saved
        // only after this request succeeds.
        OkUtil.getRequest("http://203.0.113.10:3303/api/user/bandPhone",
            this, mInfoBean.jwtToken, map, object : DialogCallback<ResponseBean<TokenBean>>(this) {
                override fun onSuccess(response: Response<ResponseBean<TokenBean>>) {
                    // Refreshing the RongIM cache makes the chat layer use the returned id, name
                    // and head image for this user.
                    RongIM.getInstance().refreshUserInfoCache(
                        UserInfo(
                            response.body().data.id.toString(),
                            response.body().data.name,
                            Uri.parse(response.body().data.headImg.toString())
                        )
                    )
                    //保存Token
                    PreferencesManger.saveToken(
                        response.body().data.jwtToken,
                        response.body().data.rongToken
                    )
                    startActivity(Intent(this@BindPhoneActivity, MainActivity::class.java))
                    // Finishing removes this screen, so back does not return to it from
                    // MainActivity.
                    finish()
                }
            })
    }

    override fun getLayoutId(): Int = R.layout.activity_bind_phone

    override fun getReturnData(): Boolean = true

    override fun getData() {
    }

    override fun getTitleContent(): String = ""
}
