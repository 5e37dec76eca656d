/*
 * Lets the user set a new password using a phone and code that the launching screen passes as the
 * code and phone intent extras. initEvent validates the password when button_next is tapped, and
 * resetPwd posts it as JSON. On success it posts an event on ComNum.FORGET_PWD before the screen
 * finishes.
 */
package com.sollevia.petshop.view.activity.login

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
import com.sollevia.petshop.view.base.BaseActivity

import kotlinx.android.synthetic.main.activity_reset_pwd.*

import java.util.regex.Pattern

class ResetPwdActivity : BaseActivity() {
    override fun getReturnData(): Boolean {
        return true
    }

    override fun getTitleContent(): String {
        return ""
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_reset_pwd
    }

    override fun initView() {
        titleView.visibility = View.GONE
    }

    override fun initEvent() {
        addDisposable(
            rxClick(button_next).subscribe {
                // These are the same blank and pattern checks as in RegisterActivity, in the same
                // order; the regex requires both a letter and a digit and a length of 8 to 20.
                if (ComMethod.isBlank(edit_pwd.text.toString())) {
                    ToastUtils.show("请输入密码")
                    return@subscribe
                }
                if (!Pattern.matches(
                        "^(?![0-9]+\$)(?![a-zA-Z]+\$)[0-9A-Za-z]{8,20}\$",
                        edit_pwd.text.toString()
                    )
                ) {
                    ToastUtils.show("请输入由数字或字母组成的8-20位密码")
                    return@subscribe
                }
                resetPwd()
            }
        )
    }

    override fun getData() {
    }

    private fun resetPwd() {
        val params = HashMap<String, String>()
        // The !! throws if the intent lacks the code or phone extra, so both must be set before
        // this activity starts.
        params["code"] = intent.getStringExtra("code")!!
        params["phone"] = intent.getStringExtra("phone")!!
        params["type"] = "1"
        params["password"] = ComMethod.stringToMd5(edit_pwd.text.toString())
        OkUtil.postRequest(
            "http://203.0.113.10:3303/api/user/updatePwd",
            this,
            Gson().toJson(params),
            object : DialogCallback<BaseMessageBean>(this) {
                override fun onSuccess(response: Response<BaseMessageBean>) {
                    // Shows the data field of BaseMessageBean, whereas register shows msg.
                    ToastUtils.show(response.body().data)
                    // Posts an empty string, so listeners on FORGET_PWD receive only the signal.
                    LiveEventBus.get<Any>(ComNum.FORGET_PWD).post("")
                    finish()
                }
            })
    }
}
