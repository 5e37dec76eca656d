/*
 * Shows one order item's details and its verification code. initView reads orderId and goodsId
 * from the intent, sets up the list, and then requests the details. The success callback fills the
 * adapter and the text views from the response. The copy button puts whatever code text_code
 * currently shows on the clipboard.
 */
package com.sollevia.petshop.view.activity.mine.order

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context

import androidx.recyclerview.widget.LinearLayoutManager

import com.hjq.toast.ToastUtils
import com.lzy.okgo.model.Response
import com.sollevia.petshop.R
import com.sollevia.petshop.bean.UseInfoBean
import com.sollevia.petshop.bean.net.ResponseBean
import com.sollevia.petshop.di.DialogCallback
import com.sollevia.petshop.di.OkUtil
import com.sollevia.petshop.view.adapter.mine.UseInfoRvAdapter
import com.sollevia.petshop.view.base.BaseActivity
import kotlinx.android.synthetic.main.activity_use_info.*

class UseInfoActivity : BaseActivity() {

    private lateinit var adapter: UseInfoRvAdapter

    // Assigned only in the request's success callback, so reading it earlier throws
    // UninitializedPropertyAccessException.
    private lateinit var mInfoBean: UseInfoBean

    private lateinit var orderId: String
    private lateinit var goodsId: String

    override fun getLayoutId(): Int {
        return R.layout.activity_use_info
    }

    override fun getReturnData(): Boolean {
        return true
    }

    override fun getTitleContent(): String {
        return "订单详情"
    }

    override fun initView() {
        // Both extras are required: a missing one throws NullPointerException here, before any
        // request is sent.
        orderId = intent.getStringExtra("orderId")!!
        goodsId = intent.getStringExtra("goodsId")!!

        recyclerView.layoutManager = LinearLayoutManager(this)
        adapter = UseInfoRvAdapter(ArrayList())
        recyclerView.adapter = adapter
        recyclerView.isNestedScrollingEnabled = false

        // Must run after the adapter is attached, because the success callback calls
        // adapter.setNewInstance.
        getOrderInfo()
    }

    override fun initEvent() {
        // Copies text_code as shown at click time, so before the response arrives it copies the
        // layout's initial text.
        addDisposable(rxClick(text_copy).subscribe {
            val cmb = getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
            val clipData: ClipData = ClipData.newPlainText("Label", text_code.text.toString())
            cmb.setPrimaryClip(clipData)
            ToastUtils.show("复制成功")
        })
    }

    override fun getData() {

    }

    /**
     * 获取订单详情
     */
    private fun getOrderInfo() {
        val map = HashMap<String, String>()
        map["orderId"] = orderId
        map["goodsId"] = goodsId

        OkUtil.getHeaderRequest(
            "http://203.0.113.10:3303/api/order/getVerificationGoods",
            this,
            map,
            object : DialogCallback<ResponseBean<UseInfoBean>>(this) {
                override fun onSuccess(response: Response<ResponseBean<UseInfoBean>>) {
                    initChild()
                    mInfoBean = response.body().data
                    adapter.setNewInstance(response.body().data.goodsList)

                    text_all_price.text = "￥" + mInfoBean.totalPrice
                    text_order_no.text = mInfoBean.subOrderNo
                    // Only the first goods entry supplies the code and status, so an empty
                    // goodsList throws IndexOutOfBoundsException.
                    text_code.text = mInfoBean.goodsList[0].verificationCode
                    // A payType other than 1, 2 or 3 leaves the payment text unchanged.
                    if (mInfoBean.payType == 1) {
                        text_pay_type.text = "微信支付"
                    } else if (mInfoBean.payType == 2) {
                        text_pay_type.text = "支付宝支付"
                    } else if (mInfoBean.payType == 3) {
                        text_pay_type.text = "余额支付"
                    }

                    // type chooses the coupon text: 1 builds it from fullPrice and subPrice, 2
                    // scales discount by ten (for example "0.85" gives 8.5), 3 uses couponPrice,
                    // and any other value leaves the view untouched.
                    if (mInfoBean.type == 1) {
                        text_coupon.text = "满"+mInfoBean.fullPrice+"元减"+mInfoBean.subPrice+"元"
                    } else if (mInfoBean.type == 2) {
                        text_coupon.text = "${mInfoBean.discount.toFloat() * 10}折"
                    } else if (mInfoBean.type == 3) {
                        text_coupon.text = "${mInfoBean.couponPrice}现金券"
                    }

                    val verificationStatus = mInfoBean.goodsList[0].verificationStatus
                    // Only status 1 shows the unused label; every other value, including unknown
                    // ones, shows the used label.
                    if (verificationStatus == 1) {
                        text_status.text = "待使用"
                    } else {
                        text_status.text = "已使用"
                    }
                }
            })
    }
}
