/*
 * Shows one order's details, loaded by the sub-order number passed in the intent, and the actions
 * allowed for its status: cancelling, paying, reminding to ship, confirming receipt, reviewing,
 * after-sale requests and redeeming points. getOrderInfo stores the response in mInfoBean and
 * redraws the screen, and every click handler reads that field. The order total in allPrice is
 * rebuilt by calculatePrice and then reduced by the points toggle. The chosen points are sent with
 * the repay request in createOrder. For unpaid orders, a Handler-driven Runnable counts the
 * payment deadline down once per second.
 */
package com.sollevia.petshop.view.activity.mine.order

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Intent
import android.os.Handler
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.aries.ui.view.radius.RadiusTextView
import com.hjq.toast.ToastUtils
import com.jakewharton.rxbinding4.view.clicks
import com.jeremyliao.liveeventbus.LiveEventBus
import com.lzy.okgo.model.Response
import com.sollevia.petshop.R
import com.sollevia.petshop.app.ComNum
import com.sollevia.petshop.bean.CreateOrderResultBean
import com.sollevia.petshop.bean.IntegralSetBean
import com.sollevia.petshop.bean.OrderInfoBean
import com.sollevia.petshop.bean.net.BaseMessageBean
import com.sollevia.petshop.bean.net.ResponseBean
import com.sollevia.petshop.di.DialogCallback
import com.sollevia.petshop.di.OkUtil
import com.sollevia.petshop.utils.ComMethod
import com.sollevia.petshop.view.activity.first.PayActivity
import com.sollevia.petshop.view.activity.first.PhotoViewActivity
import com.sollevia.petshop.view.activity.mine.LogisticsActivity
import com.sollevia.petshop.view.adapter.mine.OrderInfoItemRvAdapter
import com.sollevia.petshop.view.base.BaseActivity
import com.sollevia.petshop.view.custom.DialogYesOrNoCallBack
import java.io.Serializable
import kotlin.math.roundToInt

class OrderInfoActivity : BaseActivity() {
    /**
     * Read once from the "orderNo" intent extra in getData; the !! there throws if the extra is
     * missing, so a caller must always supply it.
     */
    private lateinit var orderNo: String
    /**
     * Milliseconds left to pay, only meaningful while status is 1; getOrderInfo seeds it, the
     * countdown lowers it by 1000 per tick, and it never goes below 0.
     */
    internal var endTime: Long = 0
    /**
     * Assigned only in getOrderInfo's success callback, so every click handler and calculatePrice
     * depend on at least one order load having finished.
     */
    internal lateinit var mInfoBean: OrderInfoBean
    internal lateinit var adapter: OrderInfoItemRvAdapter
    /**
     * Filled only when the integralSet request started from initView succeeds; the points toggle
     * reads integral, proportion and ceiling from it.
     */
    private lateinit var integralSetBean: IntegralSetBean
    /**
     * Runs the countdown ticks on the thread it was created on; the same instance is used to post
     * and remove run, so removeCallbacks here is what stops the timer.
     */
    private val mHandler: Handler = object : Handler() {}
    /**
     * Payable total shared between calculatePrice, which resets it from the order, and the points
     * toggle, which subtracts the redeemed amount from it.
     */
    private var allPrice = 0f
    /**
     * Points to redeem and their money value; createOrder sends both, and unticking the toggle
     * sets them back to 0.
     */
    private var useIntegral = 0
    private var useIntegralMoney = 0
    /**
     * Countdown tick: each run takes one second off endTime, shows the remaining time while the
     * order is unpaid and re-posts itself until endTime hits 0.
     */
    private var run: Runnable = object : Runnable {
        override fun run() {
            // The clamp below keeps a tick that starts with less than a second left from showing a
            // negative time.
            endTime -= 1000
            if (endTime <= 0)
                endTime = 0
            val time = ComMethod.getLookTime(endTime)
            // The status is read on each tick, so the payment line only changes while the order is
            // still status 1.
            when (mInfoBean.status) {
                1 -> findViewById<TextView>(R.id.text_content).text =
                        "支付剩余时间：${time[0]}:${time[1]}:${time[2]}"
            }
            // The tick only re-posts itself while time remains; at 0 it removes itself, so the
            // timer stops without outside help.
            if (endTime > 0) {
                mHandler.postDelayed(this, 1000)
            } else {
                mHandler.removeCallbacks(this)
            }
        }
    }

    /**
     * The adapter starts empty and is filled by getOrderInfo; nested scrolling is turned off so
     * the list scrolls with the rest of the page.
     */
    override fun initView() {
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(this)
        adapter = OrderInfoItemRvAdapter(ArrayList())
        findViewById<RecyclerView>(R.id.recyclerView).adapter = adapter
        findViewById<RecyclerView>(R.id.recyclerView).isNestedScrollingEnabled = false
        // The points settings load at the same time as the order, not after it; the toggle in
        // initEvent needs both to have arrived.
        getIntegralSet()
    }

    /**
     * Wires bus events, bottom buttons, list item buttons and the points toggle; it uses adapter,
     * so initView must have created it first.
     */
    override fun initEvent() {
        // A payment made elsewhere is reported on this bus key; reloading picks up the new status
        // and redraws the buttons.
        LiveEventBus.get(ComNum.ORDER_PAY_SUCCESS, String::class.java).observe(this, Observer {
            getOrderInfo()
        })
        // Also fired by confirmReceiptOrder and cancelOrder in this class, so confirming receipt
        // here reloads this same screen.
        LiveEventBus.get(ComNum.REFRESH_ORDER_LIST, String::class.java).observe(this, Observer {
            getOrderInfo()
        })
        // The left button's meaning depends on the status that getOrderInfo last drew: cancel for
        // unpaid (1), logistics or proof for awaiting receipt (3); other statuses do nothing.
        findViewById<RadiusTextView>(R.id.bottom_btn_left).setOnClickListener {
            when (mInfoBean.status) {
                1 -> {
                    ComMethod.openYesOrNoDialog(this, "您确定要取消该订单吗？", "取消", "确定",
                            object : DialogYesOrNoCallBack {
                                override fun onRightClick() {
                                    // Cancellation only happens on the right-hand "确定" button; the
                                    // left one just closes the dialog.
                                    cancelOrder(mInfoBean.id.toInt().toString())
                                }

                                override fun onLeftClick() {
                                }

                            })
                }
                3 -> {//查看物流或凭证
                    // transportType 1 opens the logistics tracker for the order id; any other
                    // value treats logisticsCom as an image path and opens it in the photo viewer.
                    if (mInfoBean.transportType == 1) {
                        startActivity(
                                Intent(this, LogisticsActivity::class.java).putExtra(
                                        "orderId",
                                        mInfoBean.id.toInt().toString()
                                )
                        )
                    } else {
                        startActivity(
                                Intent(
                                        this,
                                        PhotoViewActivity::class.java
                                ).putExtra(
                                        "path",
                                        mInfoBean.logisticsCom
                                )
                        )
                    }
                }
            }
        }
        // The right button's action also follows the current status: pay (1), remind to ship (2),
        // confirm receipt (3), review (4) or cancel a group-buy order (10).
        findViewById<RadiusTextView>(R.id.bottom_btn_right).setOnClickListener {
            when (mInfoBean.status) {
                1 -> {//支付
                    // endTime is 0 once the countdown expires or if the deadline had already
                    // passed when the order loaded, so payment is refused with a toast instead of
                    // calling the server.
                    if (endTime < 1) {
                        ToastUtils.show("该订单购买已超时，请重新下单")
                        return@setOnClickListener
                    }
                    // createOrder also sends the points selected with the toggle, so the user has
                    // to tick or untick it before pressing pay.
                    createOrder(mInfoBean.id.toInt().toString())
                }
                2 -> {//提醒发货
                    // The server's message is shown as a toast; the screen is not reloaded
                    // afterwards.
                    remindDelivery(
                            mInfoBean.id.toInt().toString()
                    )
                }
                3 -> {
                    // Confirmation goes through a yes/no dialog because confirmReceiptOrder
                    // changes the order on the server at once.
                    ComMethod.openYesOrNoDialog(this, "您确定已经收到货了吗？", "取消", "确定",
                            object : DialogYesOrNoCallBack {
                                override fun onRightClick() {
                                    confirmReceiptOrder()
                                }

                                override fun onLeftClick() {
                                }
                            })
                }
                // The review screen gets the sub-order number, not the numeric id the other
                // actions use.
                4 -> {//去评价
                    startActivity(
                            Intent(this, RemainEvaluateActivity::class.java).putExtra(
                                    "orderNo",
                                    mInfoBean.subOrderNo
                            )
                    )
                }
                // Group-buy orders (status 10) show cancellation on the right button, since
                // getOrderInfo hides the left one for this status.
                10 -> {
                    ComMethod.openYesOrNoDialog(this, "您确定要取消该订单吗？", "取消", "确定",
                            object : DialogYesOrNoCallBack {
                                override fun onRightClick() {
                                    cancelOrder(mInfoBean.id.toInt().toString())
                                }

                                override fun onLeftClick() {
                                }

                            })
                }
            }
        }
        // Child clicks only reach the listener below for view ids registered here.
        adapter.addChildClickViewIds(R.id.text_btn_right, R.id.text_btn_left)
        // position indexes adapter.data and is also passed on as "index", so the after-sale screen
        // can tell which goods line was picked.
        adapter.setOnItemChildClickListener { _, v, position ->
            when (v.id) {
                R.id.text_btn_left -> {
                    // Every tap builds a new dialog and adds three new subscriptions; each option
                    // opens AfterSaleActivity with the whole order and closes the dialog.
                    val dialog = Dialog(this, R.style.loading_dialog)
                    val rootView =
                            LayoutInflater.from(this).inflate(R.layout.dialog_after_sale, null)
                    // Type 1 is the only option that also passes a "price": the current total text
                    // with the currency sign removed, e.g. "￥93.5" becomes "93.5", so it reflects
                    // any points discount shown.
                    addDisposable(rxClick(rootView.findViewById<View>(R.id.text_btn1))
                            .subscribe {
                                startActivity(
                                        Intent(
                                                this,
                                                AfterSaleActivity::class.java
                                        ).putExtra(
                                                "data",
                                                mInfoBean as Serializable
                                        ).putExtra("index", position)
                                                .putExtra("type", 1)
                                                .putExtra("price", findViewById<TextView>(R.id.text_total_price).text.toString().replace("￥", ""))
                                )
                                dialog.dismiss()
                            }
                    )
                    addDisposable(rxClick(rootView.findViewById<View>(R.id.text_btn2))
                            .subscribe {
                                startActivity(
                                        Intent(
                                                this,
                                                AfterSaleActivity::class.java
                                        ).putExtra(
                                                "data",
                                                mInfoBean as Serializable
                                        ).putExtra("index", position)
                                                .putExtra("type", 2)
                                )
                                dialog.dismiss()
                            }
                    )
                    addDisposable(rxClick(rootView.findViewById<View>(R.id.text_btn3))
                            .subscribe {
                                startActivity(
                                        Intent(
                                                this,
                                                AfterSaleActivity::class.java
                                        ).putExtra(
                                                "data",
                                                mInfoBean as Serializable
                                        ).putExtra("index", position)
                                                .putExtra("type", 3)
                                )
                                dialog.dismiss()
                            }
                    )
                    dialog.setContentView(rootView)
                    dialog.show()
                }
                R.id.text_btn_right -> {
                    // The right item button has two meanings, and the adapter decides which one by
                    // its label: "申请售后" opens the same three-way after-sale dialog as the left
                    // button. Any other label does nothing.
                    if ((v as TextView).text == "申请售后") {
                        val dialog = Dialog(this, R.style.loading_dialog)
                        val rootView =
                                LayoutInflater.from(this).inflate(R.layout.dialog_after_sale, null)
                        addDisposable(rxClick(rootView.findViewById<View>(R.id.text_btn1))
                                .subscribe {
                                    startActivity(
                                            Intent(
                                                    this,
                                                    AfterSaleActivity::class.java
                                            ).putExtra(
                                                    "data",
                                                    mInfoBean as Serializable
                                            ).putExtra("index", position)
                                                    .putExtra("type", 1)
                                                    .putExtra("price", findViewById<TextView>(R.id.text_total_price).text.toString().replace("￥", ""))
                                    )
                                    dialog.dismiss()
                                }
                        )
                        addDisposable(rxClick(rootView.findViewById<View>(R.id.text_btn2))
                                .subscribe {
                                    startActivity(
                                            Intent(
                                                    this,
                                                    AfterSaleActivity::class.java
                                            ).putExtra(
                                                    "data",
                                                    mInfoBean as Serializable
                                            ).putExtra("index", position)
                                                    .putExtra("type", 2)
                                    )
                                    dialog.dismiss()
                                }
                        )
                        addDisposable(rxClick(rootView.findViewById<View>(R.id.text_btn3))
                                .subscribe {
                                    startActivity(
                                            Intent(
                                                    this,
                                                    AfterSaleActivity::class.java
                                            ).putExtra(
                                                    "data",
                                                    mInfoBean as Serializable
                                            ).putExtra("index", position)
                                                    .putExtra("type", 3)
                                    )
                                    dialog.dismiss()
                                }
                        )
                        dialog.setContentView(rootView)
                        dialog.show()
                    } else if (v.text == "去使用") {
                        startActivity(
                                Intent(
                                        this,
                                        UseInfoActivity::class.java
                                ).putExtra("orderId", mInfoBean.id.toInt().toString())
                                        .putExtra(
                                                "goodsId",
                                                (adapter.data[position] as OrderInfoBean.GoodsListBean).goodsId.toInt().toString()
                                        )
                        )
                    }
                }
            }
        }
        // Points toggle. Which icon is showing is the only record of whether points are applied,
        // so the check below compares drawable constant states to tell ticked from unticked.
        addDisposable(findViewById<ConstraintLayout>(R.id.integral_layout).clicks().subscribe {
            // A match with icon_option1 means not yet applied, so this branch applies points;
            // otherwise the else branch removes them.
            if (findViewById<ImageView>(R.id.image_integral).drawable.current
                            .constantState == ContextCompat.getDrawable(this, R.mipmap.icon_option1)!!.current.constantState
            ) {
                // Refuses when there are no points or when they are worth less than one whole unit
                // of money after integer division, e.g. 80 points at a proportion of 100 gives 0.
                if (integralSetBean.integral == 0 || integralSetBean.integral.toInt() / integralSetBean.proportion.toInt() == 0) {
                    ToastUtils.show("不满足积分抵扣条件")
                    return@subscribe
                }
                //符合使用的最大限制
                val max = (allPrice * integralSetBean.ceiling.toDouble()).toInt()
                //拥有的积分兑换成的钱
                val money = (integralSetBean.integral.toInt() / integralSetBean.proportion.toInt())
                var moneyStr: String
                // The deduction is capped at the smaller of the points' value and the ceiling.
                // E.g. allPrice 120.0 and ceiling 0.1 give max 12. With 500 points at proportion
                // 100, money is 5, so 5 is deducted: allPrice 115.0 and useIntegral 500. With 5000
                // points, money is 50, which is over the cap, so 12 is deducted and useIntegral is
                // 1200.
                if (money >= max) {
                    allPrice -= max
                    useIntegral = max * integralSetBean.proportion.toInt()
                    useIntegralMoney = max
                    moneyStr = "已使用积分$useIntegral, 可以抵扣${max}元"
                } else {
                    allPrice -= money
                    useIntegral = money * integralSetBean.proportion.toInt()
                    useIntegralMoney = money
                    moneyStr = "已使用积分$useIntegral, 可以抵扣${money}元"
                }
                findViewById<TextView>(R.id.text_integral).text = moneyStr
                // Rounds to two decimals to hide float noise, e.g. 93.456 becomes 9345.6, which
                // rounds to 9346 and gives 93.46.
                allPrice = (allPrice * 100.0f).roundToInt() / 100.0f
                findViewById<TextView>(R.id.text_total_price).text = "￥$allPrice"
                findViewById<ImageView>(R.id.image_integral)
                        .setImageResource(R.mipmap.icon_option_selected)
            } else {
                // Unticking does not add the deduction back; it zeroes the points fields and lets
                // calculatePrice rebuild allPrice from the order.
                findViewById<ImageView>(R.id.image_integral)
                        .setImageResource(R.mipmap.icon_option1)
                findViewById<TextView>(R.id.text_integral).text = ""
                useIntegral = 0
                useIntegralMoney = 0
                calculatePrice()
            }
        })
    }

    override fun getData() {
        // Loads the order right away; the result arrives later in getOrderInfo's callback.
        orderNo = intent.getStringExtra("orderNo")!!
        getOrderInfo()
    }

    /**
     * Loads the user's points balance and exchange rules once per screen; nothing is done on
     * failure, which leaves integralSetBean unset.
     */
    private fun getIntegralSet() {
        OkUtil.getHeaderRequest(
                "http://203.0.113.10:3303/api/order/integralSet",
                this,
                object : DialogCallback<ResponseBean<IntegralSetBean>>(this) {
                    override fun onSuccess(response: Response<ResponseBean<IntegralSetBean>>) {
                        // Kept as is and only read when the points toggle is clicked.
                        integralSetBean = response.body().data
                    }
                })
    }

    /**
     * Sends orderNo as subOrderNo. The success callback replaces mInfoBean, refills the list and
     * redraws every status-dependent view. It runs on first load and again on each payment-success
     * or refresh-list event.
     */
    private fun getOrderInfo() {
        val map: MutableMap<String, String> = HashMap()
        map["subOrderNo"] = orderNo
        OkUtil.getHeaderRequest("http://203.0.113.10:3303/api/order/getOrderInfo", this, map, object : DialogCallback<ResponseBean<OrderInfoBean>>(this) {
            @SuppressLint("SetTextI18n")
            override fun onSuccess(response: Response<ResponseBean<OrderInfoBean>>) {
                // Called before the new data is read, on every reload.
                initChild()
                mInfoBean = response.body().data
                // The status goes to the adapter before the items, so the rows are bound with the
                // current status's buttons.
                adapter.setStatus(mInfoBean.status)
                adapter.setNewInstance(mInfoBean.goodsList)
                // An empty userName hides the whole address block; otherwise name, phone and
                // address are shown.
                if (TextUtils.isEmpty(mInfoBean.userName)) {
                    findViewById<ConstraintLayout>(R.id.address_layout).visibility = View.GONE
                } else {
                    findViewById<ConstraintLayout>(R.id.address_layout).visibility = View.VISIBLE
                    findViewById<TextView>(R.id.text_address_name).text = mInfoBean.userName
                    findViewById<TextView>(R.id.text_phone).text = mInfoBean.userPhone
                    findViewById<TextView>(R.id.text_address).text = mInfoBean.userAddress
                }
                findViewById<TextView>(R.id.text_goods_price).text = "￥${mInfoBean.totalPrice}"
                findViewById<TextView>(R.id.text_order_no).text = mInfoBean.subOrderNo
                findViewById<TextView>(R.id.text_remark).text = mInfoBean.remark
                // A freight of zero shows "包邮"; any other value is shown after "邮费".
                findViewById<TextView>(R.id.text_freight).text = if (mInfoBean.freight.toFloat() == 0.0F) "包邮" else "邮费${mInfoBean.freight}"
                // payType values 1, 2 and 3 map to WeChat Pay, Alipay and balance; any other value
                // leaves the text unchanged.
                when (mInfoBean.payType) {
                    1 -> findViewById<TextView>(R.id.text_pay_type).text = "微信支付"
                    2 -> findViewById<TextView>(R.id.text_pay_type).text = "支付宝支付"
                    3 -> findViewById<TextView>(R.id.text_pay_type).text = "余额支付"
                }
                // Recomputes allPrice from the fresh order, which drops any points deduction made
                // before the reload.
                calculatePrice()
                when (mInfoBean.status) {
                    1 -> {//待付款
                        findViewById<TextView>(R.id.text_status).text = "待支付"
                        findViewById<RadiusTextView>(R.id.bottom_btn_left).visibility = View.VISIBLE
                        findViewById<RadiusTextView>(R.id.bottom_btn_right).visibility = View.VISIBLE
                        findViewById<RadiusTextView>(R.id.bottom_btn_left).text = "取消订单"
                        findViewById<RadiusTextView>(R.id.bottom_btn_right).text = "付款"
                        // The payment window is eight hours from addTime, measured against the
                        // server's sysTime. E.g. an order placed three hours earlier gives
                        // 18,000,000 ms. An order older than eight hours gives a negative value,
                        // which the first tick clamps to 0.
                        endTime = 8 * 60 * 60 * 1000 - (response.body().data.sysTime - response.body().data.addTime)
                        // Removing first means repeated reloads never leave two ticks running,
                        // which would make the clock count two seconds per second.
                        mHandler.removeCallbacks(run)
                        mHandler.postDelayed(run, 1000)
                    }
                    2 -> {//待发货
                        findViewById<TextView>(R.id.text_status).text = "待发货"
                        findViewById<RadiusTextView>(R.id.bottom_btn_left).visibility = View.GONE
                        findViewById<RadiusTextView>(R.id.bottom_btn_right).visibility = View.VISIBLE
                        findViewById<RadiusTextView>(R.id.bottom_btn_right).text = "提醒发货"
                        findViewById<TextView>(R.id.text_content).text =
                                "下单时间：${ComMethod.int2ymdhmDate(mInfoBean.addTime)}"
                    }
                    3 -> {//待收货
                        findViewById<TextView>(R.id.text_status).text = "待收货"
                        findViewById<RadiusTextView>(R.id.bottom_btn_left).visibility = View.VISIBLE
                        findViewById<RadiusTextView>(R.id.bottom_btn_right).visibility = View.VISIBLE
                        // Matches the left button's handler: transportType 1 means tracked
                        // logistics, any other value means a proof image.
                        findViewById<RadiusTextView>(R.id.bottom_btn_left).text =
                                if (mInfoBean.transportType == 1) "查看物流" else "查看凭证"
                        findViewById<RadiusTextView>(R.id.bottom_btn_right).text = "确认收货"
                        findViewById<TextView>(R.id.text_content).text =
                                "下单时间：${ComMethod.int2ymdhmDate(mInfoBean.addTime)}"
                    }
                    4 -> {//待评价
                        findViewById<TextView>(R.id.text_status).text = "待评价"
                        findViewById<RadiusTextView>(R.id.bottom_btn_left).visibility = View.GONE
                        findViewById<RadiusTextView>(R.id.bottom_btn_right).visibility = View.VISIBLE
                        findViewById<RadiusTextView>(R.id.bottom_btn_right).text = "去评价"
                        findViewById<TextView>(R.id.text_content).text =
                                "完成时间：${ComMethod.int2ymdhmDate(mInfoBean.receivedTime)}"
                    }
                    5 -> {//已完成
                        findViewById<TextView>(R.id.text_status).text = "已完成"
                        findViewById<RadiusTextView>(R.id.bottom_btn_left).visibility = View.GONE
                        findViewById<RadiusTextView>(R.id.bottom_btn_right).visibility = View.GONE
                        findViewById<TextView>(R.id.text_content).text =
                                "完成时间：${ComMethod.int2ymdhmDate(mInfoBean.receivedTime)}"
                    }
                    7 -> {//已取消
                        findViewById<TextView>(R.id.text_status).text = "已取消"
                        findViewById<RadiusTextView>(R.id.bottom_btn_left).visibility = View.GONE
                        findViewById<RadiusTextView>(R.id.bottom_btn_right).visibility = View.GONE
                        findViewById<TextView>(R.id.text_content).text =
                                "下单时间：${ComMethod.int2ymdhmDate(mInfoBean.addTime)}"
                    }
                    8 -> {//待使用
                        findViewById<TextView>(R.id.text_status).text = "待使用"
                        findViewById<RadiusTextView>(R.id.bottom_btn_left).visibility = View.GONE
                        findViewById<RadiusTextView>(R.id.bottom_btn_right).visibility = View.GONE
                        findViewById<TextView>(R.id.text_content).text =
                                "下单时间：${ComMethod.int2ymdhmDate(mInfoBean.addTime)}"
                    }
                    9 -> {//售后订单
                        // dealStatus values 1, 2 and 3 map to processing, approved and rejected;
                        // any other value keeps the previous status text.
                        when (mInfoBean.dealStatus) {
                            1 -> findViewById<TextView>(R.id.text_status).text = "处理中"
                            2 -> findViewById<TextView>(R.id.text_status).text = "同意"
                            3 -> findViewById<TextView>(R.id.text_status).text = "驳回"
                        }
                        findViewById<RadiusTextView>(R.id.bottom_btn_left).visibility = View.GONE
                        findViewById<RadiusTextView>(R.id.bottom_btn_right).visibility = View.GONE
                        findViewById<TextView>(R.id.text_content).text =
                                "下单时间：${ComMethod.int2ymdhmDate(mInfoBean.addTime)}"
                    }
                    10 -> {
                        // Only the right button shows here; the left button's click handler has no
                        // branch for status 10.
                        findViewById<TextView>(R.id.text_status).text = "团购中"
                        findViewById<RadiusTextView>(R.id.bottom_btn_left).visibility = View.GONE
                        findViewById<RadiusTextView>(R.id.bottom_btn_right).visibility = View.VISIBLE
                        findViewById<RadiusTextView>(R.id.bottom_btn_right).text = "取消订单"
                        findViewById<TextView>(R.id.text_content).text =
                                "下单时间：${ComMethod.int2ymdhmDate(mInfoBean.addTime)}"
                    }
                }
            }
        })
    }

    @SuppressLint("SetTextI18n")
    private fun calculatePrice() {
        // Always starts from scratch from mInfoBean, so repeated calls do not stack discounts.
        allPrice = 0f
        // type selects the coupon on the order: 1 is a threshold reduction, 2 a discount rate, 3 a
        // fixed cash amount, and any other value means no coupon and leaves text_coupon unchanged.
        when (mInfoBean.type) {
            1 -> {//满减
                findViewById<TextView>(R.id.text_coupon).text = "满${mInfoBean.fullPrice}元减${mInfoBean.subPrice}元"
                // Freight is added before the reduction, e.g. 100 + 10 - 20 gives 90.0.
                allPrice = mInfoBean.totalPrice.toFloat() + mInfoBean.freight.toFloat() - mInfoBean.subPrice.toFloat()
                findViewById<TextView>(R.id.text_total_price).text = "￥$allPrice"
            }
            2 -> {//折扣券
                // discount is a fraction, shown on the Chinese ten-point scale, e.g. 0.85 shows as
                // "8.5折券".
                findViewById<TextView>(R.id.text_coupon).text = "${mInfoBean.discount * 10}折券"
                // The discount applies to goods and freight together, e.g. (100 + 10) × 0.85 =
                // 93.5; only this branch rounds to two decimals.
                allPrice = (mInfoBean.totalPrice.toFloat() + mInfoBean.freight.toFloat()) * mInfoBean.discount
                allPrice = (allPrice * 100.0f).roundToInt() / 100.0f
                findViewById<TextView>(R.id.text_total_price).text = "￥$allPrice"
            }
            3 -> {//现金
                findViewById<TextView>(R.id.text_coupon).text = "${mInfoBean.couponPrice}现金券"
                allPrice = mInfoBean.totalPrice.toFloat() + mInfoBean.freight.toFloat() - mInfoBean.couponPrice.toFloat()
                findViewById<TextView>(R.id.text_total_price).text = "￥$allPrice"
            }
            else -> {
                allPrice = mInfoBean.totalPrice.toFloat() + mInfoBean.freight.toFloat()
                findViewById<TextView>(R.id.text_total_price).text = "￥$allPrice"
            }
        }
    }

    /**
     * On success, stops the countdown, tells order lists to refresh and closes this screen.
     */
    internal fun cancelOrder(orderId: String) {
        val map: MutableMap<String, String> = HashMap()
        map["orderId"] = orderId
        OkUtil.getHeaderRequest(
                "http://203.0.113.10:3303/api/order/cancelOrder",
                this,
                map,
                object : DialogCallback<BaseMessageBean>(this) {
                    override fun onSuccess(response: Response<BaseMessageBean>) {
                        // Shows the server's message text as the toast.
                        ToastUtils.show(response.body().data)
                        mHandler.removeCallbacks(run)
                        LiveEventBus.get<Any>(ComNum.REFRESH_ORDER_LIST).post("")
                        finish()
                    }
                })
    }

    /**
     * Despite its name, this re-submits an existing unpaid order for payment with the points
     * chosen on this screen, then opens PayActivity with the id and amount the server returns.
     */
    internal fun createOrder(orderId: String) {
        val map: MutableMap<String, String> = HashMap()
        map["orderId"] = orderId
        // Both are 0 unless the points toggle is ticked; these are the values set by the last
        // toggle click.
        map["integral"] = useIntegral.toString()
        map["integralMoney"] = useIntegralMoney.toString()
        OkUtil.getHeaderRequest(
                "http://203.0.113.10:3303/api/order/regroupOrder",
                this,
                map,
                object : DialogCallback<ResponseBean<CreateOrderResultBean>>(this) {
                    override fun onSuccess(response: Response<ResponseBean<CreateOrderResultBean>>) {
                        // The countdown stops when PayActivity opens; it restarts only if a later
                        // reload finds the order still unpaid.
                        mHandler.removeCallbacks(run)
                        startActivity(
                                Intent(this@OrderInfoActivity, PayActivity::class.java).putExtra(
                                        "orderId",
                                        response.body().data.id.toInt().toString()
                                ).putExtra("price", response.body().data.money.toDouble().toString())
                        )
                    }
                })
    }

    /**
     * Uses the id of the loaded order rather than taking a parameter, so it needs mInfoBean to be
     * set.
     */
    internal fun confirmReceiptOrder() {
        val map: MutableMap<String, String> = HashMap()
        map["orderId"] = mInfoBean.id.toInt().toString()
        OkUtil.getHeaderRequest(
                "http://203.0.113.10:3303/api/order/confirmOrder",
                this,
                map,
                object : DialogCallback<BaseMessageBean>(this) {
                    override fun onSuccess(response: Response<BaseMessageBean>) {
                        ToastUtils.show(response.body().data)
                        mHandler.removeCallbacks(run)
                        // This activity observes the same key in initEvent, so the screen reloads
                        // and shows the post-receipt status.
                        LiveEventBus.get<Any>(ComNum.REFRESH_ORDER_LIST).post("")
                    }
                })
    }

    /**
     * 提醒发货
     */
    internal fun remindDelivery(orderId: String) {
        // The server's message is the only feedback; the order is not reloaded.
        val map: MutableMap<String, String> = HashMap()
        map["orderId"] = orderId
        OkUtil.getHeaderRequest("http://203.0.113.10:3303/api/order/remindDelivery", this, map, object : DialogCallback<BaseMessageBean>(this) {
            override fun onSuccess(response: Response<BaseMessageBean>) {
                ToastUtils.show(response.body().data)
            }
        })
    }

    override fun getLayoutId(): Int = R.layout.activity_order_info

    /**
     * Screen title, meaning "order details".
     */
    override fun getTitleContent(): String = "订单详情"

    override fun getReturnData(): Boolean = false
}
