/*
 * Lets the user reset the six-digit payment password with an SMS code, using the same update
 * endpoint as the login-password screen but with type "2". initView may resume a code countdown
 * and then calls getMineInfo. getMineInfo loads the current profile, refreshes the RongIM user
 * cache and fills the phone field from the response. The code button checks the phone and calls
 * sendMsg. The confirm button checks the phone, the code, the length and that both entries match,
 * in that order, before resetPwd posts the change; on success it posts on REFRESH_MINE and
 * finishes.
 */
package com.sollevia.petshop.view.activity.mine.setup

import android.net.Uri
import android.text.TextUtils
import android.view.View
import com.google.gson.Gson
import com.hjq.toast.ToastUtils
import com.jeremyliao.liveeventbus.LiveEventBus
import com.lzy.okgo.model.Response
import com.sollevia.petshop.R
import com.sollevia.petshop.app.ComNum
import com.sollevia.petshop.bean.TokenBean
import com.sollevia.petshop.bean.net.BaseMessageBean
import com.sollevia.petshop.bean.net.ResponseBean
import com.sollevia.petshop.di.DialogCallback
import com.sollevia.petshop.di.OkUtil
import com.sollevia.petshop.utils.ComMethod
import com.sollevia.petshop.utils.SmsTimeUtils
import com.sollevia.petshop.view.base.BaseActivity
import io.rong.imkit.RongIM
import io.rong.imlib.model.UserInfo
import kotlinx.android.synthetic.main.activity_edit_pay_pwd.*
import java.util.HashMap

class EditPayPwdActivity : BaseActivity() {

    override fun getLayoutId(): Int {
        return R.layout.activity_edit_pay_pwd
    }

    override fun getTitleContent(): String? {
        return ""
    }

    override fun getReturnData(): Boolean {
        return true
    }

    override fun initView() {
        titleView.visibility = View.GONE

        if (SmsTimeUtils.check(1,true)) {
            SmsTimeUtils.startCountdown(text_get_code)
        }

        getMineInfo()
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

            // Only the length is checked here, so any six characters the field accepts will pass:
            // "123456" passes and "12345" fails.
            if (et_pwd.text.toString().length != 6) {
                ToastUtils.show("请输入6位数的支付密码")
                return@subscribe
            }

            // This runs after the length check, so the repeated entry only has to equal a value
            // already known to be six characters long.
            if (et_pwd_again.text.toString() != et_pwd.text.toString()) {
                ToastUtils.show("两次密码不一致")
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

        // This is the same GET request as on the login-password screen, and the countdown starts
        // only after onSuccess.
        OkUtil.getRequest("http://203.0.113.10:3303/api/sms/getSmsCode", this, params, object: DialogCallback<BaseMessageBean>(this@EditPayPwdActivity) {
            override fun onSuccess(response: Response<BaseMessageBean>) {
                ToastUtils.show("短信发送成功，请注意查收！")

                SmsTimeUtils.check(1,false)
                SmsTimeUtils.startCountdown(text_get_code)
            }
        })
    }

    private fun resetPwd() {
        val params: MutableMap<String, String> = HashMap()

        // Compared with the login-password reset, only the type differs here, and the password
        // sent is again the ComMethod.stringToMd5 result.
        params["type"] = "2"
        params["code"] = edit_code.text.toString()
        params["phone"] = edit_phone.text.toString()
        params["password"] = ComMethod.stringToMd5(et_pwd.text.toString())

        OkUtil.postRequest("http://203.0.113.10:3303/api/user/updatePwd",this, Gson().toJson(params),object: DialogCallback<BaseMessageBean>(this@EditPayPwdActivity) {
            override fun onSuccess(response: Response<BaseMessageBean>) {
                ToastUtils.show(response.body().data)

                // Posts REFRESH_MINE with an empty payload and then closes the screen, unlike the
                // login reset, which stays open and posts OUT_LOGIN.
                LiveEventBus.get<Any>(ComNum.REFRESH_MINE).post("")
                finish()
            }
        })
    }

    override fun getData() {
    }

    private fun getMineInfo() {
        OkUtil.getHeaderRequest("http://203.0.113.10:3303/api/userCenter/getUserById", this, object : DialogCallback<ResponseBean<TokenBean>>(this@EditPayPwdActivity) {
            override fun onSuccess(response: Response<ResponseBean<TokenBean>>) {

                // The id goes through toInt() and back to a String before it becomes the RongIM
                // user id.
                val userId = response.body().data.id.toInt().toString()
                val respName = response.body().data.name
                // A null headImg would be written as the text "null" by the string template that
                // is passed to Uri.parse.
                val respHead = response.body().data.headImg
                // Refresh the IM user cache with the current profile
                val userInfo = UserInfo(userId,
                    respName,
                    Uri.parse("${respHead}"))
                RongIM.getInstance().refreshUserInfoCache(userInfo)

                // The phone field is filled only when this response arrives, not from an intent
                // extra, so the phone checks in initEvent depend on this call having succeeded.
                edit_phone.setText(response.body().data.phone)
            }
        })
    }
}
