/*
 * Pays for an order using WeChat Pay, Alipay or account balance. A tap on the pay button first
 * gets an order id in one of three ways: by posting the JSON from the "data" extra, by requesting
 * a group-buy order from the "goodsId" extras, or by taking an existing "orderId" extra. It then
 * branches on type. Types 1 and 2 fetch signed payment parameters from the server and hand them to
 * the matching SDK, while type 3 opens a password dialog and pays from balance. Alipay results
 * come back through mHandler, WeChat through the WX_PAY_SUCCESS bus event and balance through its
 * response, and each success posts a bus event before finishing the activity.
 */
package com.sollevia.petshop.view.activity.first

import android.app.Dialog
import android.content.Intent
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.view.LayoutInflater

import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer

import com.alipay.sdk.app.PayTask
import com.github.salomonbrys.kotson.fromJson
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.hjq.toast.ToastUtils
import com.jeremyliao.liveeventbus.LiveEventBus
import com.lzy.okgo.model.Response
import com.sollevia.petshop.R
import com.sollevia.petshop.app.ComNum
import com.sollevia.petshop.bean.AliPayParam
import com.sollevia.petshop.bean.CreateOrderResultBean
import com.sollevia.petshop.bean.WxPayParams
import com.sollevia.petshop.bean.net.BaseMessageBean
import com.sollevia.petshop.bean.net.ResponseBean
import com.sollevia.petshop.di.DialogCallback
import com.sollevia.petshop.di.JsonConvert
import com.sollevia.petshop.di.OkUtil
import com.sollevia.petshop.utils.ComMethod
import com.sollevia.petshop.view.activity.mine.setup.EditPayPwdActivity
import com.sollevia.petshop.view.base.BaseActivity
import com.sollevia.petshop.view.custom.DialogYesOrNoCallBack
import com.sollevia.petshop.view.custom.InputCodeView
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.WXAPIFactory

import java.util.HashMap

import kotlinx.android.synthetic.main.activity_pay.*
import kotlinx.android.synthetic.main.dialog_pay.view.*

class PayActivity : BaseActivity() {
    // Only stored by setOnChoose; nothing in this class invokes it.
    var onChooseListener: ((Long) -> Unit)? = null

    // Written by the three payment-option click handlers and read when building requests; because
    // it starts at 1, WeChat is used if the user never picks an option.
    var type: Int = 1 //1微信支付  2支付宝支付  3余额支付
    // Empty until an order is created or taken from the intent; once non-blank, later taps on the
    // pay button skip order creation and go straight to getPay, so a retry after a cancelled
    // payment does not create a second order.
    var orderId = ""
    // Assigned only when the intent carries "data"; createOrder reads it, and that path is reached
    // only under the same condition.
    private lateinit var dataJson: String
    private val SDK_PAY_FLAG = 1
    // Handler() without a Looper binds to the thread that constructs the activity, so the Alipay
    // result sent from the worker thread in alipay is handled on that thread, where toasts and
    // finish run.
    private val mHandler = object : Handler() {
        @SuppressWarnings("unused")
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                SDK_PAY_FLAG -> {
                    // payV2's result is a map of strings and only resultStatus is read; 8000 and
                    // 6001 get their own toasts, and any other non-9000 value, including a missing
                    // status, is reported as failure.
                    val resultStatus = (msg.obj as Map<String, String>)["resultStatus"]
                    // 判断resultStatus 为9000则代表支付成功
                    if (TextUtils.equals(resultStatus, "9000")) {
                        paySuccess()
                    } else {
                        if (TextUtils.equals(resultStatus, "8000")) {
                            ToastUtils.show("支付结果确认中")

                        } else if (TextUtils.equals(resultStatus, "6001")) {
                            ToastUtils.show("取消支付")
                        } else {
                            ToastUtils.show("支付失败")
                        }
                    }
                }
                else -> {
                }
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_pay
    }

    override fun initView() {
        if (intent.hasExtra("data")) {
            // hasExtra only checks that the key exists, so a key holding a non-String value makes
            // getStringExtra return null and this line throw.
            dataJson = intent.getStringExtra("data")!!
        }
        text_price.text = "￥${intent.getStringExtra("price")}"
    }

    override fun initEvent() {
        addDisposable(this.rxClick(btn_pay).subscribe {
            // Branches are tested in order, so an intent with both "data" and "goodsId" takes the
            // regular order path; with none of the three extras a tap does nothing.
            when {
                intent.hasExtra("data") ->

                    //创建订单
                if (ComMethod.isBlank(orderId)) {
                    createOrder()
                } else getPay()

                intent.hasExtra("goodsId") ->
                    //创建订单
                    if (ComMethod.isBlank(orderId)) {
                        createGroupOrder()
                    } else getPay()

                // Every tap copies orderId from the intent again, replacing any earlier value.
                intent.hasExtra("orderId") -> {
                    //指定已有订单
                    orderId = intent.getStringExtra("orderId")!!
                    getPay()
                }

            }
        })

        // The three option handlers differ only in the value given to type and in which option
        // gets the selected right-hand icon; the left-hand icons never change.
        addDisposable(this.rxClick(text_pay_wx).subscribe {
            type = 1
            text_pay_wx.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(this, R.mipmap.ic_pay_wx1), null, ContextCompat.getDrawable(this, R.mipmap.icon_option_selected1), null)
            text_pay_zfb.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(this, R.mipmap.ic_pay_zfb1), null, ContextCompat.getDrawable(this, R.mipmap.ic_pay_option), null)
            text_pay_ye.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(this, R.mipmap.ic_pay_ye1), null, ContextCompat.getDrawable(this, R.mipmap.ic_pay_option), null)

        })

        addDisposable(this.rxClick(text_pay_zfb).subscribe {
            type = 2
            text_pay_wx.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(this, R.mipmap.ic_pay_wx1), null, ContextCompat.getDrawable(this, R.mipmap.ic_pay_option), null)
            text_pay_zfb.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(this, R.mipmap.ic_pay_zfb1), null, ContextCompat.getDrawable(this, R.mipmap.icon_option_selected1), null)
            text_pay_ye.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(this, R.mipmap.ic_pay_ye1), null, ContextCompat.getDrawable(this, R.mipmap.ic_pay_option), null)

        })

        addDisposable(this.rxClick(text_pay_ye).subscribe {
            type = 3
            text_pay_wx.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(this, R.mipmap.ic_pay_wx1), null, ContextCompat.getDrawable(this, R.mipmap.ic_pay_option), null)
            text_pay_zfb.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(this, R.mipmap.ic_pay_zfb1), null, ContextCompat.getDrawable(this, R.mipmap.ic_pay_option), null)
            text_pay_ye.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(this, R.mipmap.ic_pay_ye1), null, ContextCompat.getDrawable(this, R.mipmap.icon_option_selected1), null)

        })


        // Observed with this activity as lifecycle owner; the payload is ignored, so any post
        // under WX_PAY_SUCCESS counts as success and closes the screen.
        LiveEventBus.get<String>(ComNum.WX_PAY_SUCCESS).observe(this, Observer {
            paySuccess()
        })

    }

    // Needs orderId already set. Types 1 and 2 both call payOrderInfo, which chooses the SDK from
    // type; type 3 shows a code-entry dialog whose finished input goes to balancePay before the
    // dialog is dismissed; any other type does nothing.
    private fun getPay() {
        when (type) {
            1 -> {
                payOrderInfo()
            }
            2 -> {
                payOrderInfo()
            }
            3 -> {
                val builder = Dialog(this, R.style.loading_dialog)
                val view = LayoutInflater.from(this).inflate(R.layout.dialog_pay, null)
                val titleTV = view.title
                titleTV.text = "支付金额：${intent.getStringExtra("price")}"
                view.findViewById<InputCodeView>(R.id.inputCodeView).setOnInputFinishListener {
                    balancePay(it)
                    builder.dismiss()
                }
                builder.setContentView(view)
                builder.show()

            }
        }
    }

    private fun createOrder() {
        // Posts dataJson as the request body; on success it broadcasts CREATE_ORDER, stores the
        // new id and continues exactly like getPay, while error handling is left to
        // DialogCallback.
        OkUtil.postHeaderRequest("http://203.0.113.1:3303/api/order/createOrder", this, dataJson, object : DialogCallback<ResponseBean<CreateOrderResultBean>>(this) {
            override fun onSuccess(response: Response<ResponseBean<CreateOrderResultBean>>) {

                LiveEventBus.get<String>(ComNum.CREATE_ORDER).post("")
                // The id is passed through toInt before becoming text, so orderId holds its
                // integer form.
                orderId = response.body().data.id.toInt().toString()
                when (type) {
                    1 -> {
                        payOrderInfo()
                    }
                    2 -> {
                        payOrderInfo()
                    }
                    3 -> {
                        // Same dialog as the type 3 branch of getPay, built with this@PayActivity
                        // because this refers to the callback here.
                        val builder = Dialog(this@PayActivity, R.style.loading_dialog)
                        val view = LayoutInflater.from(this@PayActivity).inflate(R.layout.dialog_pay, null)
                        val titleTV = view.title
                        titleTV.text = "支付金额：${intent.getStringExtra("price")}"
                        view.findViewById<InputCodeView>(R.id.inputCodeView).setOnInputFinishListener {
                            balancePay(it)
                            builder.dismiss()
                        }
                        builder.setContentView(view)
                        builder.show()

                    }
                }

            }
        })
    }

    private fun createGroupOrder() {
        val params = HashMap<String, String>()
        // All five extras are force-unwrapped, so a missing one throws before any request is sent;
        // "money" is filled from the "price" extra.
        params["goodsId"] = intent.getStringExtra("goodsId")!!
        params["userAddressId"] = intent.getStringExtra("userAddressId")!!
        params["remark"] = intent.getStringExtra("remark")!!
        params["specification"] = intent.getStringExtra("specification")!!
        params["money"] = intent.getStringExtra("price")!!

        // Sends params with a GET to the group-buy endpoint; success handling matches createOrder.
        OkUtil.getHeaderRequest("http://203.0.113.1:3303/api/groupBuy/getPayOrderInfo", this, params, object : DialogCallback<ResponseBean<CreateOrderResultBean>>(this) {
            override fun onSuccess(response: Response<ResponseBean<CreateOrderResultBean>>) {
                LiveEventBus.get<String>(ComNum.CREATE_ORDER).post("")
                orderId = response.body().data.id.toInt().toString()
                when (type) {
                    1 -> {
                        payOrderInfo()
                    }
                    2 -> {
                        payOrderInfo()
                    }
                    3 -> {
                        val builder = Dialog(this@PayActivity, R.style.loading_dialog)
                        val view = LayoutInflater.from(this@PayActivity).inflate(R.layout.dialog_pay, null)
                        val titleTV = view.title
                        titleTV.text = "支付金额：${intent.getStringExtra("price")}"
                        view.findViewById<InputCodeView>(R.id.inputCodeView).setOnInputFinishListener {
                            balancePay(it)
                            builder.dismiss()
                        }
                        builder.setContentView(view)
                        builder.show()

                    }
                }

            }
        })
    }

    // Sends orderId and payType (type as text, e.g. "2"). The body is read as a raw string and
    // parsed here so a non-success code can show the server's msg. Type 2 parses it as AliPayParam
    // and passes its data string to alipay, and every other type parses it as WxPayParams;
    // malformed JSON gives the same error toast in both branches.
    fun payOrderInfo() {
        val params = HashMap<String, String>()
        params["orderId"] = orderId
        params["payType"] = type.toString()

        OkUtil.getHeaderRequest("http://203.0.113.1:3303/api/order/getPayOrderInfo", this, params, object : DialogCallback<String>(this) {
            override fun onSuccess(response: Response<String>) {

                if (type == 2) {
                    try {
                        val info = Gson().fromJson<AliPayParam>(response.body())
                        if (info.code != JsonConvert.SUCCESS_CODE) {
                            ToastUtils.show(info.msg)
                            return
                        }
                        alipay(info.getData())
                    } catch (e: JsonSyntaxException) {
                        ToastUtils.show("获取支付参数失败，请联系管理员")
                    }

                } else {
                    try {
                        val info = Gson().fromJson<WxPayParams>(response.body())
                        if (info.code != JsonConvert.SUCCESS_CODE) {
                            ToastUtils.show(info.msg)
                            return
                        }
                        weixinPay(info.getData())
                    } catch (e: JsonSyntaxException) {
                        ToastUtils.show("获取支付参数失败，请联系管理员")
                    }
                }

            }
        })
    }

    //余额支付
    fun balancePay(pwd: String) {
        val params = HashMap<String, String>()
        params["orderId"] = orderId
        // The entered password is sent only as the result of stringToMd5.
        params["payPwd"] = ComMethod.stringToMd5(pwd)
        OkUtil.getHeaderRequest("http://203.0.113.1:3303/api/order/payOrderByBalance", this, params, object : DialogCallback<BaseMessageBean>(this) {
            override fun onSuccess(response: Response<BaseMessageBean>) {

                // A data value of "2" opens a dialog saying no payment password is set, offering
                // EditPayPwdActivity, and this screen stays open; any other value posts
                // REFRESH_ORDER_LIST, shows the server's msg and closes the screen.
                if (response.body().getData() == "2") {
                    ComMethod.openYesOrNoDialog(this@PayActivity, "您还没有设置支付密码\n设置密码之后才能完成支付", "取消", "去设置", object : DialogYesOrNoCallBack {
                        override fun onLeftClick() {
                        }

                        override fun onRightClick() {
                            startActivity(Intent(this@PayActivity, EditPayPwdActivity::class.java))
                        }
                    })
                } else {
                    LiveEventBus.get<String>(ComNum.REFRESH_ORDER_LIST).post("")
                    ToastUtils.show(response.body().msg)
                    finish()
                }

            }
        })
    }

    //调起微信支付
    private fun weixinPay(info: WxPayParams.DataBean) {
        // Returns silently when the server's appid differs from the ID registered below, so no
        // request is sent.
        if ("YOUR_WECHAT_APP_ID" != info.appid) return

        val wxapi = WXAPIFactory.createWXAPI(this, null)

        wxapi.registerApp("YOUR_WECHAT_APP_ID")
        // Stops with a toast when WeChat is not installed. This method does not wait for a result;
        // the activity reacts only to WX_PAY_SUCCESS posts.
        if (!wxapi.isWXAppInstalled()) {
            ToastUtils.show("你没有安装微信")
            return
        }


        // Copies the server's signed fields one-to-one, with packageStr mapped to packageValue.
        val req = PayReq()
        req.appId = info.appid
        req.partnerId = info.partnerId
        req.prepayId = info.prepayId
        req.nonceStr = info.nonceStr
        req.timeStamp = info.timeStamp
        req.packageValue = info.packageStr
        req.sign = info.sign
        req.extData = "app data"
        wxapi.sendReq(req)
    }

    /**
     * 支付宝支付业务
     */
    private fun alipay(orderInfo: String) {
        // payV2 blocks until the Alipay flow ends, so it runs on a new thread; the result map is
        // sent back through mHandler tagged with SDK_PAY_FLAG so handleMessage can match it.
        val alipayRunnable = Runnable {
            val alipay = PayTask(this@PayActivity)
            val result = alipay.payV2(orderInfo, true)

            val msg = Message()
            msg.what = SDK_PAY_FLAG
            msg.obj = result
            mHandler.sendMessage(msg)


        }
        val payThread = Thread(alipayRunnable)
        payThread.start()
    }

    // Shared by the Alipay and WeChat paths: posts ORDER_PAY_SUCCESS, shows a toast and closes the
    // activity.
    private fun paySuccess() {
        LiveEventBus.get<String>(ComNum.ORDER_PAY_SUCCESS).post("")
        ToastUtils.show("支付成功")
        finish()
    }

    // Nothing is loaded here; all input comes from the intent extras.
    override fun getData() {}

    override fun getTitleContent(): String {
        return "立即支付"
    }

    override fun getReturnData(): Boolean {
        return true
    }

    /**
     * 设置选择监听，text 未被使用
     *
     * @param onChooseListener  选择回调
     */
    fun setOnChoose(text: String = "确定", onChooseListener: ((Long) -> Unit)? = null) {
        // Only stores the callback; calling it again replaces the previous one, and passing null
        // clears it.
        this.onChooseListener = onChooseListener
    }
}
