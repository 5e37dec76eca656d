/*
 * A form that moves the account to a new phone number after checking the old number, the login
 * password, the new number and an SMS code. SmsTimeUtils keeps the get-code countdown. initView
 * calls check(1, true) and resumes the countdown on the button if that returns true. sendMsg calls
 * check(1, false) and starts the countdown only after a successful send. A successful update shows
 * the server's data text and posts OUT_LOGIN.
 */
package com.sollevia.petshop.view.activity.mine.setup

import android.text.TextUtils
import android.widget.EditText
import android.widget.TextView
import com.aries.ui.view.radius.RadiusTextView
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
import java.util.HashMap

/**
 * 描述：重新绑定手机号
 */
class EditBindMobileActivity : BaseActivity() {
    override fun getTitleContent(): String {
        return "重新绑定手机号"
    }

    override fun getReturnData(): Boolean {
        return true
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_edit_bind_mobile
    }

    override fun initView() {
        // Resumes a countdown left over from an earlier send, so reopening the screen does not
        // allow an immediate resend.
        val isSendMsg = SmsTimeUtils.check(1,true)
        if (isSendMsg) {
            //启动倒计时
            SmsTimeUtils.startCountdown(findViewById<TextView>(R.id.tv_get_code))
        }
    }

    override fun initEvent() {
        addDisposable(rxClick(findViewById<RadiusTextView>(R.id.tv_confirm)).subscribe {
            // Fields are checked in on-screen order, and only the first failure is shown. For
            // phone numbers only the length is checked: "1381234567" (10 characters) fails, while
            // any 11 characters pass.
            if (findViewById<EditText>(R.id.et_mobile_old).text.toString().length != 11) {
                ToastUtils.show("请输入正确的原手机号码")
                return@subscribe
            }
            if (TextUtils.isEmpty(findViewById<EditText>(R.id.et_login_pwd).text.toString())) {
                ToastUtils.show("请输入登录密码")
                return@subscribe
            }
            if (findViewById<EditText>(R.id.et_mobile_new).text.toString().length != 11) {
                ToastUtils.show("请输入正确的新手机号码")
                return@subscribe
            }
            if (TextUtils.isEmpty(findViewById<EditText>(R.id.et_code).text.toString())) {
                ToastUtils.show("请输入验证码")
                return@subscribe
            }
            updatePhone()
        })

        addDisposable(rxClick(findViewById<TextView>(R.id.tv_get_code)).subscribe {
            // The code goes to the new number, so only that field is checked before sending.
            if (findViewById<EditText>(R.id.et_mobile_new).text.toString().length != 11) {
                ToastUtils.show("请输入正确的新手机号码")
                return@subscribe
            }
            sendMsg()
        })
    }

    private fun sendMsg() {
        val map = HashMap<String, String>()
        map["type"] = 2.toString()
        map["phone"] = findViewById<EditText>(R.id.et_mobile_new).text.toString()
        OkUtil.getRequest("http://203.0.113.10:3303/api/sms/getSmsCode",
            this, map, object : DialogCallback<BaseMessageBean>(this) {
                override fun onSuccess(response: Response<BaseMessageBean>) {
                    ToastUtils.show("短信发送成功，请注意查收！")
                    // The countdown starts only in the success callback, so a failed request
                    // leaves the button usable for another try.
                    SmsTimeUtils.check(1,false)
                    SmsTimeUtils.startCountdown(findViewById<TextView>(R.id.tv_get_code))
                }
            })
    }

    private fun updatePhone() {
        val map = HashMap<String, String>()
        map["oldPhone"] = findViewById<EditText>(R.id.et_mobile_old).text.toString()
        map["code"] = findViewById<EditText>(R.id.et_code).text.toString()
        map["newPhone"] = findViewById<EditText>(R.id.et_mobile_new).text.toString()
        // The password is sent as its ComMethod.stringToMd5 hash; the raw text never goes into the
        // map.
        map["password"] = ComMethod.stringToMd5(findViewById<EditText>(R.id.et_login_pwd).text.toString())
        OkUtil.getHeaderRequest("http://203.0.113.10:3303/api/userCenter/balancePay",
            this, map,
            object : DialogCallback<BaseMessageBean>(this) {
                override fun onSuccess(response: Response<BaseMessageBean>) {
                    ToastUtils.show(response.body().data)
                    // OUT_LOGIN goes to whatever subscribes to it. This screen does not observe
                    // it, so it stays open unless a subscriber closes it.
                    LiveEventBus.get<Any>(ComNum.OUT_LOGIN).post("")
                }
            })
    }

    override fun getData() {

    }
}
