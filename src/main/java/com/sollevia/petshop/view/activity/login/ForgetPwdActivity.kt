/*
 * Drives the first step of password recovery: the user enters a phone number, requests an SMS code
 * through sendMsg, then moves to ResetPwdActivity carrying the number and code as extras.
 * SmsTimeUtils holds the resend countdown shown on the get-code text, which is started on open and
 * again after a successful send. This screen stays open behind the reset step and finishes itself
 * when a FORGET_PWD event arrives on LiveEventBus.
 */
package com.sollevia.petshop.view.activity.login

import android.content.Intent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import com.aries.ui.view.radius.RadiusEditText
import com.hjq.toast.ToastUtils
import com.jeremyliao.liveeventbus.LiveEventBus
import com.lzy.okgo.model.Response
import com.sollevia.petshop.R
import com.sollevia.petshop.app.ComNum
import com.sollevia.petshop.bean.net.BaseMessageBean
import com.sollevia.petshop.di.DialogCallback
import com.sollevia.petshop.di.OkUtil
import com.sollevia.petshop.utils.ComMethod
import com.sollevia.petshop.utils.SmsTimeUtils
import com.sollevia.petshop.view.base.BaseActivity

class ForgetPwdActivity : BaseActivity() {

    override fun getLayoutId(): Int {
        return R.layout.activity_forget_pwd
    }

    override fun getReturnData(): Boolean {
        return true
    }

    override fun getTitleContent(): String {
        return ""
    }

    override fun initView() {
        getTitleView().visibility = View.GONE
        // The countdown starts here only when SmsTimeUtils.check(1, true) returns true; after a
        // successful send, sendMsg calls check(1, false) and then starts it.
        if (SmsTimeUtils.check(1, true)) {
            //倒计时
            SmsTimeUtils.startCountdown(findViewById(R.id.text_get_code))
        }
    }

    override fun initEvent() {
        addDisposable(findViewById<TextView>(R.id.text_get_code).rxClick().subscribe {
            if (!ComMethod.isMobileNO(findViewById<EditText>(R.id.edit_phone).text.toString())) {
                ToastUtils.show("请输入正确的手机号")
                return@subscribe
            }
            //请求获取验证码
            sendMsg()
        })
        addDisposable(
            findViewById<Button>(R.id.button_next).rxClick().subscribe {
                if (!ComMethod.isMobileNO(findViewById<EditText>(R.id.edit_phone).text.toString())) {
                    ToastUtils.show("请输入正确的手机号")
                    return@subscribe
                }
                // The code is only checked for blankness; this screen does not verify it with the
                // server but hands it on to ResetPwdActivity in the extras.
                if (ComMethod.isBlank(findViewById<RadiusEditText>(R.id.edit_code).text.toString())) {
                    ToastUtils.show("请输入验证码")
                    return@subscribe
                }
                startActivity(
                    Intent(this@ForgetPwdActivity, ResetPwdActivity::class.java)
                        .putExtra("phone", findViewById<EditText>(R.id.edit_phone).text.toString())
                        .putExtra("code", findViewById<RadiusEditText>(R.id.edit_code).text.toString())
                )
            }
        )
        // This activity is the lifecycle owner, so the listener lives only as long as the screen;
        // any String posted under FORGET_PWD closes it, whatever its value.
        LiveEventBus.get(ComNum.FORGET_PWD, String::class.java).observe(this) {
            finish()
        }
    }

    private fun sendMsg() {
        val httpParams: MutableMap<String, String> = HashMap()
        httpParams["type"] = "3"
        // The phone is read again at send time, after the click handler has already validated the
        // same field.
        httpParams["phone"] = findViewById<EditText>(R.id.edit_phone).text.toString()
        OkUtil.getRequest(
            "http://203.0.113.10:3303/api/sms/getSmsCode",
            this,
            httpParams,
            object : DialogCallback<BaseMessageBean>(this) {
                override fun onSuccess(response: Response<BaseMessageBean>) {
                    ToastUtils.show("短信发送成功，请注意查收！")
                    SmsTimeUtils.check(1, false)
                    SmsTimeUtils.startCountdown(findViewById(R.id.text_get_code))
                }
            }
        )
    }

    override fun getData() {
    }
}
