/*
 * Runs the phone sign-up screen: the user requests an SMS code, enters the code and a password,
 * ticks the agreement box and submits. Every click handler is subscribed in initEvent and handed
 * to addDisposable. The agreement tick is stored only as the drawable that image_choice shows.
 * sendMsg sends a GET for the code and starts the countdown on text_get_code, and register posts a
 * JSON body and closes the screen on success.
 */
package com.sollevia.petshop.view.activity.login

import android.content.Intent
import android.view.View

import androidx.core.content.ContextCompat

import com.google.gson.Gson
import com.hjq.toast.ToastUtils
import com.jakewharton.rxbinding4.view.clicks
import com.lzy.okgo.model.Response
import com.sollevia.petshop.R
import com.sollevia.petshop.bean.TokenBean
import com.sollevia.petshop.bean.net.BaseMessageBean
import com.sollevia.petshop.bean.net.ResponseBean
import com.sollevia.petshop.di.DialogCallback
import com.sollevia.petshop.di.OkUtil
import com.sollevia.petshop.utils.ComMethod
import com.sollevia.petshop.utils.SmsTimeUtils
import com.sollevia.petshop.view.activity.HtmlActivity
import com.sollevia.petshop.view.activity.WebActivity
import com.sollevia.petshop.view.base.BaseActivity

import kotlinx.android.synthetic.main.activity_register.*

import java.util.regex.Pattern

class RegisterActivity : BaseActivity() {
    override fun getReturnData(): Boolean {
        return true
    }

    override fun getTitleContent(): String {
        return ""
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_register
    }

    override fun initView() {
        titleView.visibility = View.GONE
        // Passes true when the screen opens, unlike the false that sendMsg passes after a send,
        // and restarts the countdown on text_get_code only when check returns true.
        if (SmsTimeUtils.check(1, true)) {
            SmsTimeUtils.startCountdown(text_get_code)
        }
    }

    override fun initEvent() {
        addDisposable(
            rxClick(text_protocol).subscribe {
                startActivity(Intent(this, WebActivity::class.java).putExtra("type", 5))
            }
        )
        addDisposable(
            rxClick(text_protocol2).subscribe {
                startActivity(
                    Intent(this, HtmlActivity::class.java)
                        .putExtra(
                            "path",
                            "https://www.petshop.example/rules/privacy_policy.html"
                        )
                )
            }
        )
        // Toggle the agreement checkbox; icon_check is the unchecked state
        addDisposable(
            protocol_layout.clicks().subscribe {
                // Compares constant states rather than Drawable objects, because getDrawable
                // returns a new instance on each call; the same test in the button_next handler
                // must stay in step with the two icons chosen here.
                if (image_choice.drawable.current.constantState == ContextCompat.getDrawable(
                        this,
                        R.mipmap.icon_check
                    )!!.current.constantState
                ) {
                    image_choice.setImageDrawable(
                        ContextCompat.getDrawable(
                            this,
                            R.mipmap.icon_checked
                        )
                    )
                } else {
                    image_choice.setImageDrawable(
                        ContextCompat.getDrawable(
                            this,
                            R.mipmap.icon_check
                        )
                    )
                }
            }
        )
        addDisposable(
            rxClick(text_get_code).subscribe {
                // Only the phone format is checked before the code request, so edit_code and
                // edit_pwd may still be empty at this point.
                if (!ComMethod.isMobileNO(edit_phone.text.toString())) {
                    ToastUtils.show("请输入正确的手机号")
                    return@subscribe
                } else {
                    sendMsg()
                }
            }
        )
        addDisposable(
            rxClick(button_next).subscribe {
                // Checks run in this order: phone, code, blank password, password pattern,
                // agreement; the first failure shows its toast and returns, so register runs only
                // when all of them pass.
                if (!ComMethod.isMobileNO(edit_phone.text.toString())) {
                    ToastUtils.show("请输入正确的手机号")
                    return@subscribe
                }
                if (ComMethod.isBlank(edit_code.text.toString())) {
                    ToastUtils.show("请输入验证码")
                    return@subscribe
                }
                if (ComMethod.isBlank(edit_pwd.text.toString())) {
                    ToastUtils.show("请输入密码")
                    return@subscribe
                }
                // The lookaheads reject input made only of digits or only of letters, so the
                // password must mix both within 8 to 20 ASCII letters and digits: 12345678 and
                // abcdefgh fail, abc12345 passes, and any symbol fails.
                if (!Pattern.matches(
                        "^(?![0-9]+\$)(?![a-zA-Z]+\$)[0-9A-Za-z]{8,20}\$",
                        edit_pwd.text.toString()
                    )
                ) {
                    ToastUtils.show("请输入由数字或字母组成的8-20位密码")
                    return@subscribe
                }
                // The box is unticked if image_choice still shows icon_check, which happens when
                // it was never tapped or was tapped an even number of times.
                if (image_choice.drawable.current.constantState == ContextCompat.getDrawable(
                        this,
                        R.mipmap.icon_check
                    )!!.current.constantState
                ) {
                    ToastUtils.show("请先同意用户协议")
                    return@subscribe
                }
                register()
            }
        )
    }

    override fun getData() {
    }

    private fun sendMsg() {
        val params = HashMap<String, String>()
        params["type"] = "1"
        params["phone"] = edit_phone.text.toString()
        // Sends type 1 and the phone as request parameters; the countdown starts only inside
        // onSuccess.
        OkUtil.getRequest("http://203.0.113.10:3303/api/sms/getSmsCode", this, params, object : DialogCallback<BaseMessageBean>(this) {
            override fun onSuccess(response: Response<BaseMessageBean>) {
                ToastUtils.show("短信发送成功，请注意查收！")
                SmsTimeUtils.check(1, false)
                SmsTimeUtils.startCountdown(text_get_code)
            }
        })
    }

    private fun register() {
        val params = HashMap<String, String>()
        params["code"] = edit_code.text.toString()
        params["phone"] = edit_phone.text.toString()
        // The params map holds the output of ComMethod.stringToMd5, not the typed password;
        // ResetPwdActivity does the same, so the two screens must stay consistent.
        params["password"] = ComMethod.stringToMd5(edit_pwd.text.toString())
        // Unlike sendMsg, the params are sent as a Gson JSON string in a POST body.
        OkUtil.postRequest("http://203.0.113.10:3303/api/user/register", this, Gson().toJson(params),
            object : DialogCallback<ResponseBean<TokenBean>>(this) {
                override fun onSuccess(response: Response<ResponseBean<TokenBean>>) {
                    // Shows the msg field from the server and closes the screen; the TokenBean in
                    // the body is not read here.
                    ToastUtils.show(response.body().msg)
                    finish()
                }
            })
    }
}
