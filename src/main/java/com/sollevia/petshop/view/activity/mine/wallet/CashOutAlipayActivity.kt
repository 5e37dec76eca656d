/*
 * Collects the payout account and real name, then posts a withdrawal request that combines them
 * with the amount and channel passed in. The "type" extra controls the layout, which fields
 * confirm requires, and where withdrawSubmit takes the account from. A successful response shows
 * the server message, broadcasts REFRESH_MINE and closes the screen.
 */
package com.sollevia.petshop.view.activity.mine.wallet

import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView

import com.aries.ui.view.radius.RadiusTextView
import com.google.gson.Gson
import com.hjq.toast.ToastUtils
import com.jeremyliao.liveeventbus.LiveEventBus
import com.lzy.okgo.model.Response
import com.sollevia.petshop.R
import com.sollevia.petshop.app.ComNum
import com.sollevia.petshop.bean.net.BaseMessageBean
import com.sollevia.petshop.di.DialogCallback
import com.sollevia.petshop.di.OkUtil
import com.sollevia.petshop.view.base.BaseActivity

import java.util.HashMap

/**
 *  @功能描述 : 提现账号填写页面
 *
 */
class CashOutAlipayActivity : BaseActivity() {
    /**
     * The value is 1 for WeChat and 2 for Alipay. A missing extra gives 0, which shows the Alipay
     * layout but skips the account check.
     */
    private var type = 0

    override fun getTitleContent(): String {
        return ""
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_cash_out_alipay
    }

    override fun initView() {
        type = intent.getIntExtra("type", 0)
        if (type == 1) {
            // WeChat payouts use the openid from the intent, so the account input is hidden.
            findViewById<LinearLayout>(R.id.account_layout).visibility = View.GONE
            titleTitle.text = "微信提现"
            findViewById<TextView>(R.id.text_title).text = "微信手机号："
        } else {
            titleTitle.text = "支付宝提现"
            findViewById<TextView>(R.id.text_title).text = "支付宝账号："
        }
    }

    override fun initEvent() {
        addDisposable(rxClick(findViewById<RadiusTextView>(R.id.tv_confirm)).subscribe {
            // The account is required only for type 2, because type 1 takes it from the intent.
            if (TextUtils.isEmpty(
                    findViewById<EditText>(
                        R.id.et_account
                    ).text.toString()
                ) && type == 2
            ) {
                ToastUtils.show("请输入支付宝账号")
                return@subscribe
            }
            if (TextUtils.isEmpty(findViewById<EditText>(R.id.et_name).text.toString())) {
                ToastUtils.show("请输入姓名")
                return@subscribe
            }
            withdrawSubmit()
        })
    }

    override fun getData() {

    }

    override fun getReturnData(): Boolean {
        return true
    }

    /**
     * 提交提现申请
     */
    private fun withdrawSubmit() {
        val map = HashMap<String, Any>()
        if (type == 1) {
            // This comes from the WX_LOGIN_SUCCESS openid, and !! throws if the extra is absent.
            map["account"] = intent.getStringExtra("account")!!
        } else {
            map["account"] = findViewById<EditText>(R.id.et_account).text.toString()
        }
        map["realName"] = findViewById<EditText>(R.id.et_name).text.toString()
        map["money"] = intent.getStringExtra("money")!!
        // The JSON body holds account, realName, money as the string received, and withdrawType as
        // an int.
        map["withdrawType"] = type
        OkUtil.postHeaderRequest(
            "http://203.0.113.10:3303/api/balance/withdrawSubmit",
            this,
            Gson().toJson(map),
            object : DialogCallback<BaseMessageBean>(
                this
            ) {
                override fun onSuccess(response: Response<BaseMessageBean>) {
                    ToastUtils.show(response.body().data)
                    // CashOutActivity finishes when it receives this event, so both screens close
                    // after success.
                    LiveEventBus.get<Any>(ComNum.REFRESH_MINE).post("")
                    finish()
                }

            })
    }
}
