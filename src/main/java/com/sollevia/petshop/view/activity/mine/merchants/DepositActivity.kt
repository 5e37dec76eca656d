/*
 * Runs the deposit payment for a store application. It first loads and shows the amount due; the
 * submit button then asks the server for payment parameters for the chosen method, where `type` 1
 * means WeChat and 2 means Alipay, and passes them to that SDK. A WeChat result comes back through
 * the WX_PAY_SUCCESS bus event. An Alipay result is produced on a worker thread and sent to
 * mHandler, which runs on the main thread. Both success paths end in paySuccess. Scrolling fades
 * the top bar in over the first 190dp.
 */
package com.sollevia.petshop.view.activity.mine.merchants

import android.graphics.Color
import android.os.Handler
import android.os.Message
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.lifecycle.Observer
import com.alipay.sdk.app.PayTask
import com.aries.ui.view.radius.RadiusTextView
import com.github.salomonbrys.kotson.fromJson
import com.google.gson.Gson
import com.google.gson.JsonSyntaxException
import com.gyf.immersionbar.ImmersionBar
import com.hjq.toast.ToastUtils
import com.jeremyliao.liveeventbus.LiveEventBus
import com.lzy.okgo.model.Response
import com.sollevia.petshop.R
import com.sollevia.petshop.app.ComNum
import com.sollevia.petshop.bean.AliPayParam
import com.sollevia.petshop.bean.DepositMoneyBean
import com.sollevia.petshop.bean.WxPayParams
import com.sollevia.petshop.bean.net.ResponseBean
import com.sollevia.petshop.di.DialogCallback
import com.sollevia.petshop.di.OkUtil
import com.sollevia.petshop.utils.ScreenUtils
import com.sollevia.petshop.view.base.BaseNoTitleActivity
import com.tencent.mm.opensdk.modelpay.PayReq
import com.tencent.mm.opensdk.openapi.WXAPIFactory

class DepositActivity :BaseNoTitleActivity() {

    override fun getLayoutId(): Int {
        return R.layout.activity_deposit
    }

    override fun initView() {
        ImmersionBar.with(this).fitsSystemWindows(false)
            .statusBarColor(R.color.transparent).statusBarDarkFont(false).init()

        val tv = findViewById<TextView>(R.id.content)
        // LinkMovementMethod makes clickable spans in the content text respond to taps; without
        // it, the links render but do nothing.
        tv.movementMethod = LinkMovementMethod.getInstance()

        // The amount request starts as soon as the views exist, so it does not wait for any user
        // action.
        getMoney()

    }

    override fun initEvent() {

        // The event payload is ignored, and any WX_PAY_SUCCESS post while this activity observes
        // it counts as a completed payment.
        LiveEventBus.get(ComNum.WX_PAY_SUCCESS, String::class.java).observe(this, Observer {
            paySuccess()
        })

        addDisposable(
            rxClick( findViewById<RadiusTextView>(R.id.tv_submit))
            .subscribe {
                payOrderInfo()
            })

        addDisposable(rxClick( findViewById<LinearLayout>(R.id.layout_wx))
            .subscribe {
                // Selecting WeChat swaps the two check icons so that only the chosen row shows the
                // checked image.
                type = 1
                findViewById<ImageView>(R.id.iv_choose_wx).setImageResource(R.mipmap.ic_pay_option_check)
                findViewById<ImageView>(R.id.iv_choose_alipay).setImageResource(R.mipmap.ic_pay_option)
            })

        addDisposable(rxClick( findViewById<LinearLayout>(R.id.layout_alipay))
            .subscribe {
                type = 2
                findViewById<ImageView>(R.id.iv_choose_wx).setImageResource(R.mipmap.ic_pay_option)
                findViewById<ImageView>(R.id.iv_choose_alipay).setImageResource( R.mipmap.ic_pay_option_check)
            })
        addDisposable(rxClick( findViewById<ImageView>(R.id.iv_back))
            .subscribe {
                finish()
            })

        findViewById<NestedScrollView>(R.id.scroll_view).setOnScrollChangeListener(object :NestedScrollView.OnScrollChangeListener{
            // This is the fade distance in pixels; the bar reaches full opacity once the content
            // has scrolled this far.
            private val h: Int = ScreenUtils.dip2px(this@DepositActivity, 190F)
            private var lastScrollY = 0
            // The AND keeps the RGB part of the colour and clears the alpha byte, so the computed
            // alpha can be ORed in below.
            private val color = Color.parseColor("#4470FF") and 0x00ffffff
            override fun onScrollChange(
                v: NestedScrollView,
                scrollX: Int,
                scrollY: Int,
                oldScrollX: Int,
                oldScrollY: Int
            ) {
                var scrollY = scrollY
                // The update runs only while the previous offset was below h. For example, with h
                // = 570px and scrollY = 285, the alpha is 285*255/570 = 127, giving roughly half
                // opacity; any scrollY at or beyond h gives 255.
                if (lastScrollY < h) {
                    scrollY = Math.min(h, scrollY)
                    mScrollY = if (scrollY > h) h else scrollY
                    findViewById<LinearLayout>(R.id.layout_top).setBackgroundColor(color or (mScrollY * 255 / h shl 24)
                    )
                }
                // This value is the clamped offset while inside the fade zone and the raw offset
                // otherwise, so scrolling back below h resumes the updates.
                lastScrollY = scrollY
            }

        })
    }

    var mScrollY = 0

    var type = 1

    private fun getMoney(){
        OkUtil.postHeaderRequest(
            "http://203.0.113.10:3303/api/storeApply/getMoney",
            this,
            object : DialogCallback<ResponseBean<DepositMoneyBean>>(this) {
                override fun onSuccess(response: Response<ResponseBean<DepositMoneyBean>>) {
                    findViewById<TextView>(R.id.text_money).text  = response.body().data.money.toDouble().toString()

                }
            })
    }

    private fun payOrderInfo(){
        val map: MutableMap<String, String> = HashMap()
        // The activity must be started with an "id" extra; if it is missing, the `!!` throws
        // before any request is sent.
        map["storeApplyId"] = intent.getStringExtra("id")!!
        map["payType"] = type.toString()
        OkUtil.getHeaderRequest(
            "http://203.0.113.10:3303/api/storeApply/getPayInfo",
            this,
            map,
            object : DialogCallback<String>(this) {
                override fun onSuccess(response: Response<String>) {
                    // Any type other than 2 takes the WeChat path, including the default of 1.
                    if (type == 2) {
                        try {
                            val data: String =
                                Gson().fromJson<AliPayParam>(response.body()).data
                            alipay(data)
                        }catch (e: JsonSyntaxException) {
                            ToastUtils.show("获取支付参数失败，请联系管理员")
                        }
                    } else {
                        try {
                            val data: WxPayParams.DataBean =
                                Gson().fromJson<WxPayParams>(response.body()).data
                            weixinPay(data)
                        }catch (e: JsonSyntaxException) {
                            ToastUtils.show("获取支付参数失败，请联系管理员")
                        }


                    }
                }
            })
    }

    private fun weixinPay(bean: WxPayParams.DataBean) {
        // The method returns silently when the server's appid differs from the constant registered
        // below, so mismatched parameters never reach WeChat.
        if ("YOUR_WECHAT_APP_ID" != bean.appid) return
        val api = WXAPIFactory.createWXAPI(this, null)
        api.registerApp("YOUR_WECHAT_APP_ID")
        if (!api.isWXAppInstalled) {
            ToastUtils.show("你没有安装微信")
            return
        }
        val request = PayReq()
        request.appId = bean.appid
        request.partnerId = bean.partnerId
        request.prepayId = bean.prepayId
        request.nonceStr = bean.nonceStr
        request.timeStamp = bean.timeStamp
        request.packageValue = bean.packageStr
        request.sign = bean.sign
        request.extData = "app data"
        // sendReq only launches WeChat; the outcome arrives later through the WX_PAY_SUCCESS
        // observer set up in initEvent.
        api.sendReq(request)
    }

    private val SDK_PAY_FLAG = 1

    private fun alipay(orderInfo: String) {
        // payV2 blocks until the user leaves the payment flow, so it runs on its own thread and
        // posts its result map to mHandler.
        val payRunnable = Runnable {
            val alipay = PayTask(this@DepositActivity) // 构造PayTask 对象
            val result: Map<String, String> = alipay.payV2(orderInfo, true) // 调用支付接口
            val msg = Message()
            msg.what = SDK_PAY_FLAG
            msg.obj = result
            mHandler.sendMessage(msg)
        }

        val payThread = Thread(payRunnable)
        payThread.start()
    }

    /**
     * A Handler built without a Looper binds to the constructing thread's Looper, here the main
     * thread, so toasts and finish run on the UI thread.
     */
    private val mHandler: Handler = object : Handler() {
        override fun handleMessage(msg: Message) {
            when (msg.what) {
                SDK_PAY_FLAG -> {
                    val map: Map<String, String> = msg.obj as Map<String, String>
                    val resultStatus = map["resultStatus"]

                    // Only "9000" counts as success. "8000" shows a still-confirming toast, "6001"
                    // shows a cancelled toast, and anything else, including a missing status,
                    // shows a failure toast.
                    if (TextUtils.equals(resultStatus, "9000")) {
                        paySuccess()
                    } else {
                        // 判断resultStatus 为非"9000"则代表可能支付失败
                        if (TextUtils.equals(resultStatus, "8000")) {
                            ToastUtils.show("支付结果确认中")

                        } else {

                            if (TextUtils.equals(resultStatus, "6001")) {
                                ToastUtils.show("取消支付")
                            } else {
                                ToastUtils.show("支付失败")
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * This is the single exit point for both payment methods: it broadcasts APPLY_PAY_SUCCESS with
     * an empty payload, shows a toast and closes the screen.
     */
    private fun paySuccess(){
        LiveEventBus.get<Any>(ComNum.APPLY_PAY_SUCCESS).post("")
        ToastUtils.show("支付成功")
        finish()
    }

}
