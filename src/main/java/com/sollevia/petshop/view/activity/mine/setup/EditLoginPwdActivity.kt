/*
 * Lets the user reset the login password with a phone number, an SMS code and a new password, and
 * then signals a logout. initView fills the phone field from the "phone" intent extra and may
 * resume a code countdown. initEvent wires two click streams and hands their disposables to
 * addDisposable. The code button checks the phone and calls sendMsg, which starts the countdown on
 * success. The confirm button runs its checks in order and stops at the first failure with a
 * toast; only when all pass does resetPwd post the change.
 */
package com.sollevia.petshop.view.activity.mine.setup

import android.text.TextUtils
import android.view.View
import com.google.gson.Gson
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
import kotlinx.android.synthetic.main.activity_edit_login_pwd.*
import java.util.HashMap
import java.util.regex.Pattern

class EditLoginPwdActivity : BaseActivity() {

    override fun getLayoutId(): Int {
        return R.layout.activity_edit_login_pwd
    }

    override fun getTitleContent(): String? {
        return ""
    }

    override fun getReturnData(): Boolean {
        return true
    }

    override fun initView() {
        titleView.visibility = View.GONE

        edit_phone.setText(intent.getStringExtra("phone"))

        // The countdown on text_get_code starts here only when SmsTimeUtils.check(1, true) returns
        // true; sendMsg calls the same check with false before it starts the countdown.
        if (SmsTimeUtils.check(1,true)) {
            SmsTimeUtils.startCountdown(text_get_code)
        }
    }

    override fun initEvent() {
        addDisposable(rxClick(tv_confirm).subscribe {
            if (!ComMethod.isMobileNO(edit_phone.text.toString())) {
                ToastUtils.show("请输入正确的手机号")
                return@subscribe
            }

            if (TextUtils.isEmpty(edit_code.text.toString())) {
                ToastUtils.show("请输入验证码")
                return@subscribe
            }

            if (TextUtils.isEmpty(et_pwd.text.toString())) {
                ToastUtils.show("请输入密码")
                return@subscribe
            }

//            8-20位 字符必须为大写字母A-Z、小写字母a-z或数字0-9
            if (!Pattern.matches("^(?![0-9]+\$)(?![a-zA-Z]+\$)[0-9A-Za-z]{8,20}$", et_pwd.text.toString())) {
                // The two lookaheads also reject passwords made only of digits or only of letters.
                // For example, "abc12345" passes, while "12345678" and "abcdefgh" fail, and
                // "abc123" fails on length.
                ToastUtils.show("请输入由数字或字母组成的8-20位密码")
                return@subscribe
            }

            resetPwd()
        })

        addDisposable(rxClick(text_get_code).subscribe {
            if (!ComMethod.isMobileNO(edit_phone.text.toString())) {
                ToastUtils.show("请输入正确的手机号")
                return@subscribe
            }

            sendMsg()
        })
    }

    private fun sendMsg() {
        val params: MutableMap<String, String> = HashMap()
        params["type"] = "3"
        params["phone"] = edit_phone.text.toString()

        // The phone is sent as a GET request with type "3". The countdown starts only in
        // onSuccess, so a failed request starts no countdown.
        OkUtil.getRequest("http://203.0.113.10:3303/api/sms/getSmsCode", this, params, object: DialogCallback<BaseMessageBean>(this@EditLoginPwdActivity) {
            override fun onSuccess(response: Response<BaseMessageBean>) {
                ToastUtils.show("短信发送成功，请注意查收！")

                SmsTimeUtils.check(1,false)
                SmsTimeUtils.startCountdown(text_get_code)
            }
        })
    }

    private fun resetPwd() {
        val params: MutableMap<String, String> = HashMap()

        params["type"] = "1"
        params["code"] = edit_code.text.toString()
        params["phone"] = edit_phone.text.toString()
        // The map holds the result of ComMethod.stringToMd5 rather than the typed text, and Gson
        // turns the whole map into the JSON body of the POST.
        params["password"] = ComMethod.stringToMd5(et_pwd.text.toString())

        OkUtil.postRequest("http://203.0.113.10:3303/api/user/updatePwd",this, Gson().toJson(params),object: DialogCallback<BaseMessageBean>(this@EditLoginPwdActivity) {
            override fun onSuccess(response: Response<BaseMessageBean>) {
                ToastUtils.show(response.body().data)

                // The activity does not finish itself on success. It posts an empty payload on the
                // ComNum.OUT_LOGIN channel for whatever observes that channel.
                LiveEventBus.get<Any>(ComNum.OUT_LOGIN).post("")
            }
        })
    }

    override fun getData() {
    }

}
