/*
 * Builds an order confirmation screen from the shopping-cart stores passed in the intent and hands
 * the finished order to the payment screen. initView adds up each store's goods price and freight,
 * then asks for the default address and the integral settings. The rows appear only once the
 * integral settings arrive, so the integral set exists before any coupon can be picked. Coupon
 * choices change a store's couponPrice, and the integral toggle spends points against the total.
 * refreshAllPrice rebuilds the total from those per-store values whenever either one changes. On
 * commit the address, integral use, totals and per-store goods go to PayActivity as JSON, and the
 * screen closes on order-created or paid events.
 */
package com.sollevia.petshop.view.activity

import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.aries.ui.view.radius.RadiusTextView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.google.gson.Gson
import com.hjq.toast.ToastUtils
import com.jakewharton.rxbinding4.view.clicks
import com.jeremyliao.liveeventbus.LiveEventBus
import com.lzy.okgo.model.Response
import com.sollevia.petshop.R
import com.sollevia.petshop.app.ComNum
import com.sollevia.petshop.bean.AddressListBean
import com.sollevia.petshop.bean.CouponListBean
import com.sollevia.petshop.bean.IntegralSetBean
import com.sollevia.petshop.bean.OrderGoodsItemParams
import com.sollevia.petshop.bean.OrderGoodsParams
import com.sollevia.petshop.bean.ShoppingCarListBean
import com.sollevia.petshop.bean.net.BaseMessageBean
import com.sollevia.petshop.bean.net.ResponseBean
import com.sollevia.petshop.di.DialogCallback
import com.sollevia.petshop.di.OkUtil
import com.sollevia.petshop.utils.ComMethod
import com.sollevia.petshop.view.activity.first.AddressManagerActivity
import com.sollevia.petshop.view.activity.first.PayActivity
import com.sollevia.petshop.view.adapter.car.ConfirmOrderRvAdapter
import com.sollevia.petshop.view.adapter.first.CouponRvAdapter
import com.sollevia.petshop.view.base.BaseActivity

import java.util.ArrayList

import kotlin.math.roundToInt

class ConfirmOrderActivity : BaseActivity() {
    private lateinit var confirmOrderAdapter: ConfirmOrderRvAdapter
    /**
     * Store groups from the cart. The adapter is later given this same list, so its rows and these
     * entries are the same bean objects.
     */
    var mList: ArrayList<ShoppingCarListBean> = ArrayList()
    private var mAddressBean: AddressListBean? = null
    /**
     * Payable total shown on screen, kept rounded to two decimals. It includes freight and, while
     * points are applied, is already reduced by useIntegralMoney.
     */
    private var allPrice: Double = 0.0
    /**
     * Points spent on the order: useIntegralMoney times the integral set's proportion. It is 0
     * while the integral option is off.
     */
    private var useIntegral: Int = 0
    /**
     * Whole money units taken off allPrice by points. It is sent with the order as integralMoney.
     */
    private var useIntegralMoney: Int = 0
    override fun getLayoutId(): Int {
        return R.layout.activity_confirm_order
    }

    override fun getTitleContent(): String {
        return "确认订单"
    }

    override fun getReturnData(): Boolean {
        return true
    }

    override fun getData() {}

    override fun initView() {
        // The cast is unchecked. The list must be non-empty, because the address check below reads
        // mList[0].goodsList[0].
        this.mList = intent.getSerializableExtra("data") as ArrayList<ShoppingCarListBean>
        //价格统计
        for (bean in mList) {
            for (item in bean.goodsList) {
                // Adds num × currentPrice onto whatever allPrice the bean arrived with and rounds
                // to cents after each item. Example from 0: 2 × 10.5 gives 21.0, then adding 1 ×
                // 3.333 gives 24.333, which is stored as 24.33.
                bean.allPrice =
                    ((bean.allPrice!! + item.num!!.toDouble() * item.currentPrice!!) * 100).roundToInt() / 100.0
                bean.freight = bean.freight!! + item.freight!!
                // Until a coupon is chosen, a store's coupon price equals its goods total.
                // refreshAllPrice sums couponPrice, so this value becomes that store's share.
                bean.couponPrice = bean.allPrice
            }
            // Freight is added at store level, after the goods loop. Rounding again keeps the
            // running sum from drifting, for example 24.33 + 6.0 + 15.1 gives 45.43.
            allPrice += bean.allPrice!! + bean.freight!!
            allPrice = (allPrice * 100).roundToInt() / 100.0
        }

        findViewById<TextView>(R.id.text_all_price).text = allPrice.toString()
        findViewById<RecyclerView>(R.id.recyclerView).layoutManager = LinearLayoutManager(this)
        // The adapter starts empty. getIntegralSet fills it with mList once the integral settings
        // have loaded.
        confirmOrderAdapter = ConfirmOrderRvAdapter(ArrayList())
        findViewById<RecyclerView>(R.id.recyclerView).adapter = confirmOrderAdapter
        // Registers the per-row coupon button so setOnItemChildClickListener in initEvent receives
        // its clicks.
        confirmOrderAdapter.addChildClickViewIds(R.id.btn_coupon)
        findViewById<RecyclerView>(R.id.recyclerView).isNestedScrollingEnabled = false

        // Only the first item of the first store decides this. When its basisType is 2, no address
        // is loaded or shown, and commit does not ask for one.
        if (mList[0].goodsList[0].basisType != 2) {
            getDefaultAddress()
        } else {
            findViewById<ConstraintLayout>(R.id.address_layout).visibility = View.GONE
            findViewById<TextView>(R.id.empty_address).visibility = View.GONE
        }
        // The integral set has to arrive before the rows show and before refreshAllPrice can read
        // integralSetBean.
        getIntegralSet()
    }

    private fun getDefaultAddress() {
        OkUtil.getHeaderRequest(
            "http://203.0.113.10:3303/api/userAddress/getDefaultAddress",
            this@ConfirmOrderActivity,
            object : DialogCallback<ResponseBean<AddressListBean>>(this@ConfirmOrderActivity) {
                override fun onSuccess(response: Response<ResponseBean<AddressListBean>>) {
                    // A null body means no default address exists. The "empty" label is shown
                    // instead; tapping it opens address selection.
                    if (response.body().data == null) {
                        findViewById<TextView>(R.id.empty_address).visibility = View.VISIBLE
                        findViewById<ConstraintLayout>(R.id.address_layout).visibility = View.GONE
                    } else {
                        // Stored for commit, which sends its id as userAddressId.
                        mAddressBean = response.body().data
                        findViewById<TextView>(R.id.empty_address).visibility = View.GONE
                        findViewById<ConstraintLayout>(R.id.address_layout).visibility =
                            View.VISIBLE
                        findViewById<TextView>(R.id.text_name).text = mAddressBean!!.userName
                        findViewById<TextView>(R.id.text_phone).text = mAddressBean!!.userPhone
                        findViewById<TextView>(R.id.text_address).text =
                            "${mAddressBean!!.address}${mAddressBean!!.addressDetails}"
                        if (mAddressBean!!.isDefault!!) {
                            findViewById<RadiusTextView>(R.id.text_default).visibility = View.VISIBLE
                        } else {
                            findViewById<RadiusTextView>(R.id.text_default).visibility = View.GONE
                        }
                    }
                }
            })
    }

    /**
     * Handles request code 1 from AddressManagerActivity, opened by either address view with
     * choice=true. The chosen address comes back as the Parcelable extra "data" and fills the same
     * views as the default address.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == RESULT_OK && requestCode == 1) {
            mAddressBean = data!!.getParcelableExtra("data")!!
            findViewById<TextView>(R.id.empty_address).visibility = View.GONE
            findViewById<ConstraintLayout>(R.id.address_layout).visibility = View.VISIBLE
            findViewById<TextView>(R.id.text_name).text = mAddressBean!!.userName
            findViewById<TextView>(R.id.text_phone).text = mAddressBean!!.userPhone
            findViewById<TextView>(R.id.text_address).text =
                "${mAddressBean!!.address}${mAddressBean!!.addressDetails}"
            if (mAddressBean!!.isDefault!!) {
                findViewById<RadiusTextView>(R.id.text_default).visibility = View.VISIBLE
            } else {
                findViewById<RadiusTextView>(R.id.text_default).visibility = View.GONE
            }
        }
    }

    override fun initEvent() {
        addDisposable(
            rxClick(findViewById<ConstraintLayout>(R.id.address_layout)).subscribe {
                startActivityForResult(
                    Intent(
                        this@ConfirmOrderActivity,
                        AddressManagerActivity::class.java
                    ).putExtra("choice", true), 1
                )
            }
        )
        addDisposable(
            rxClick(findViewById<TextView>(R.id.empty_address)).subscribe {
                startActivityForResult(
                    Intent(
                        this@ConfirmOrderActivity,
                        AddressManagerActivity::class.java
                    ).putExtra("choice", true), 1
                )
            }
        )
        addDisposable(
            rxClick(findViewById<RadiusTextView>(R.id.btn_commit)).subscribe {
                // Blocks submission when the total, after coupons and points, is zero or less.
                if (allPrice <= 0) {
                    ToastUtils.show("价格不能小于0哦~")
                    return@subscribe
                }
                val map = HashMap<String, Any>()
                map["integral"] = this.useIntegral
                map["integralMoney"] = this.useIntegralMoney
                // money is the current allPrice, so it already has the integral deduction taken
                // off.
                map["money"] = this.allPrice

                // A missing address is only an error when the first item's basisType is not 2.
                // Otherwise the order goes out without userAddressId.
                if (mAddressBean == null) {
                    if (mList[0].goodsList[0].basisType != 2) {
                        ToastUtils.show("请先选择收货地址")
                        return@subscribe
                    }
                } else {
                    map["userAddressId"] = mAddressBean!!.id!!
                }
                // Builds one OrderGoodsParams per store in mList order. The adapter position i
                // matches store i.
                val goodslist = ArrayList<OrderGoodsParams>()
                for (i in mList.indices) {
                    val goods = ArrayList<OrderGoodsItemParams>()
                    for (item in mList[i].goodsList) {
                        goods.add(
                            OrderGoodsItemParams(
                                item.currentPrice!!.toDouble().toString(), item.goodsId,
                                item.num, item.specification
                            )
                        )
                    }
                    goodslist.add(
                        OrderGoodsParams(
                            this.mList[i].couponId,
                            this.mList[i].freight,
                            (confirmOrderAdapter.getViewByPosition(i, R.id.message_text_content) as EditText?)
                                ?.text?.toString() ?: "",
                            this.mList[i].storeId,
                            goods
                        )
                    )
                }
                map["storeList"] = goodslist
                // The whole order map is serialized with Gson. PayActivity also gets the total as
                // a separate string for display.
                startActivity(
                    Intent(this@ConfirmOrderActivity, PayActivity::class.java).putExtra(
                        "data",
                        Gson().toJson(map)
                    ).putExtra("price", allPrice.toString())
                )
            }
        )
        // A coupon list is loaded for the tapped row's store. The position is passed on so the
        // chosen coupon updates that same store.
        confirmOrderAdapter.setOnItemChildClickListener { _, view, position ->
            when (view.id) {
                R.id.btn_coupon -> {
                    getCouponList(
                        confirmOrderAdapter.data[position].storeId!!.toString(),
                        position
                    )
                }
            }
        }
        //切换积分抵扣时重新计算总价
        addDisposable(findViewById<ConstraintLayout>(R.id.integral_layout).clicks().subscribe {
            // The toggle state is read from the image itself. If it shows the unselected icon,
            // points are applied; otherwise they are removed.
            if (findViewById<ImageView>(R.id.image_integral).drawable.current.constantState == ContextCompat.getDrawable(
                    this@ConfirmOrderActivity, R.mipmap.icon_option1
                )!!.current.constantState
            ) {
                //没有使用积分
                if (integralSetBean.integral == 0 || (integralSetBean.integral!! / integralSetBean.proportion!!.toInt() == 0)) {
                    ToastUtils.show("不满足积分抵扣条件")
                    return@subscribe
                }
                // Ceiling is the largest share of the total that points may cover. It is truncated
                // to an int. Example: allPrice 30.0 with ceiling 0.1 gives maxDiscount 3.
                val maxDiscount: Int =
                    (allPrice * integralSetBean.ceiling!!).toInt()//最大的抵扣金额
                val integral: Int = integralSetBean.integral!! / integralSetBean.proportion!!.toInt()
                val tips: String
                // Uses the smaller of the cap and what the points can buy. Example: 500 points at
                // proportion 100 buy 5 units, but the cap is 3, so 3 is taken off and 300 points
                // are used.
                if (integral >= maxDiscount) {
                    //足够抵扣
                    allPrice -= maxDiscount
                    useIntegral = maxDiscount * integralSetBean.proportion!!.toInt()
                    useIntegralMoney = maxDiscount
                    tips = "已使用积分$useIntegral, 可以抵扣$useIntegralMoney" + "元"
                } else {
                    //不足以抵扣
                    allPrice -= integral
                    useIntegral = integral * integralSetBean.proportion!!.toInt()
                    useIntegralMoney = integral
                    tips = "已使用积分$useIntegral, 可以抵扣$useIntegralMoney" + "元"
                }
                findViewById<TextView>(R.id.text_integral).text = tips
                // Rounded after the subtraction so the displayed total stays at two decimals.
                allPrice = (allPrice * 100).roundToInt() / 100.0
                findViewById<TextView>(R.id.text_all_price).text = allPrice.toString()
                findViewById<ImageView>(R.id.image_integral).setImageResource(R.mipmap.icon_option_selected)

            } else {
                //使用了积分
                findViewById<ImageView>(R.id.image_integral).setImageResource(R.mipmap.icon_option1)
                findViewById<TextView>(R.id.text_integral).text = ""
                useIntegral = 0
                useIntegralMoney = 0
                // Turning points off rebuilds the total from the store coupon prices and freight.
                // The image was already reset, so refreshAllPrice does not apply points again.
                refreshAllPrice()
            }
        })
        // Either order event closes this screen, so it is not left behind after the order is
        // created or paid.
        LiveEventBus.get(ComNum.CREATE_ORDER, String::class.java).observe(this) {
            finish()
        }
        LiveEventBus.get(ComNum.ORDER_PAY_SUCCESS, String::class.java).observe(this) {
            finish()
        }
    }

    private fun getIntegralSet() {
        OkUtil.getHeaderRequest(
            "http://203.0.113.10:3303/api/order/integralSet", this,
            object : DialogCallback<ResponseBean<IntegralSetBean>>(this) {
                override fun onSuccess(response: Response<ResponseBean<IntegralSetBean>>) {
                    // Must be set before the rows are shown. Coupon selection leads to
                    // refreshAllPrice, which reads this lateinit field.
                    integralSetBean = response.body().data
                    confirmOrderAdapter.setNewInstance(mList)
                }
            })
    }

    private fun getCouponList(storeId: String, pos: Int) {
        val hashMap = HashMap<String, String>()
        hashMap["storeId"] = storeId
        OkUtil.getHeaderRequest(
            "http://203.0.113.10:3303/api/goods/getGoodsCoupon", this, hashMap,
            object : DialogCallback<ResponseBean<List<CouponListBean>>>(this@ConfirmOrderActivity) {
                override fun onSuccess(response: Response<ResponseBean<List<CouponListBean>>>) {
                    // Each coupon fetch builds a new bottom sheet with its own adapter. pos ties
                    // the choice back to the store row that opened it.
                    val dialog = BottomSheetDialog(this@ConfirmOrderActivity, R.style.dialog_bottom_full)
                    val view = layoutInflater.inflate(R.layout.dialog_pet_coupon, null)
                    val recycleView = view.findViewById<RecyclerView>(R.id.rv_list)
                    recycleView.layoutManager = LinearLayoutManager(this@ConfirmOrderActivity)
                    val couponAdapter = CouponRvAdapter(ArrayList())
                    recycleView.adapter = couponAdapter
                    couponAdapter.setNewInstance(response.body().data.toMutableList())
                    addDisposable(rxClick(view.findViewById(R.id.btn_cancel)).subscribe {
                        dialog.dismiss()
                    })
                    couponAdapter.addChildClickViewIds(R.id.btn_layout)
                    couponAdapter.setOnItemChildClickListener { _, _, position ->
                        //未领取的优惠券先领取
                        if (!couponAdapter.data[position].receive!!) {
                            receiveCoupon(couponAdapter.data[position].couponId!!.toString())
                            dialog.dismiss()
                            return@setOnItemChildClickListener
                        }
                        //已领取, 开始计算是否能用
                        val tips = when (couponAdapter.data[position].type) {
                            1 -> {
                                // Type 1 subtracts subPrice only when the store total is strictly
                                // above fullPrice. Example: fullPrice 100, subPrice 10, total 120
                                // gives 110. A total of exactly 100 is refused.
                                if (couponAdapter.data[position].fullPrice!!.toFloat()
                                        .toDouble() >= confirmOrderAdapter.data[pos].allPrice!!
                                ) {
                                    ToastUtils.show("尚未达到使用要求哦~")
                                    return@setOnItemChildClickListener
                                }
                                confirmOrderAdapter.data[pos].couponPrice =
                                    confirmOrderAdapter.data[pos].allPrice!! - couponAdapter.data[position].subPrice!!.toDouble()
                                "满${couponAdapter.data[position].fullPrice!!}元减${couponAdapter.data[position].subPrice!!}元"
                            }
                            2 -> {
                                // Type 2 multiplies by discount and rounds to cents. Example: 120
                                // × 0.85 gives 102.0. The label multiplies discount by 10, giving
                                // "8.5折".
                                confirmOrderAdapter.data[pos].couponPrice =
                                    confirmOrderAdapter.data[pos].allPrice!! * couponAdapter.data[position].discount!!
                                confirmOrderAdapter.data[pos].couponPrice = (confirmOrderAdapter.data[pos].couponPrice!! * 100).roundToInt() / 100.0

                                "${(couponAdapter.data[position].discount!! * 10)}折"
                            }
                            3 -> {
                                // Type 3 subtracts a fixed price and is refused unless the price
                                // is below the store total. Example: price 20 on 120 gives 100.
                                if (couponAdapter.data[position].price!!.toFloat()
                                        .toDouble() >= confirmOrderAdapter.data[pos].allPrice!!
                                ) {
                                    ToastUtils.show("优惠券金额不能大于商品总价哦~")
                                    return@setOnItemChildClickListener
                                }
                                confirmOrderAdapter.data[pos].couponPrice =
                                    confirmOrderAdapter.data[pos].allPrice!! - couponAdapter.data[position].price!!.toDouble()
                                "抵扣${couponAdapter.data[position].price}元"
                            }
                            else -> {
                                ""
                            }
                        }
                        // The couponId recorded here is the one sent with the order at commit. A
                        // new choice replaces the previous coupon for that store.
                        mList[pos].couponId = couponAdapter.data[position].couponId!!.toString()
                        mList[pos].couponName = tips
                        confirmOrderAdapter.notifyItemChanged(pos)
                        // Recomputes the grand total from all stores. If points are on, they are
                        // applied again against the new total.
                        refreshAllPrice()
                        dialog.dismiss()
                    }
                    dialog.setContentView(view)
                    // More than four coupons caps the list at 420dp so the sheet scrolls.
                    // Otherwise the list wraps its content.
                    if (couponAdapter.data.size > 4) {
                        (recycleView.layoutParams as LinearLayout.LayoutParams).height =
                            ComMethod.dp2px(this@ConfirmOrderActivity, 420)

                    } else {
                        (recycleView.layoutParams as LinearLayout.LayoutParams).height =
                            LinearLayout.LayoutParams.WRAP_CONTENT
                    }
                    dialog.show()
                }
            })
    }

    /**
     * Assigned only in getIntegralSet's success callback. Reading it earlier throws.
     */
    private lateinit var integralSetBean: IntegralSetBean
    /**
     * Rebuilds allPrice from each store's couponPrice plus freight, rounding to cents after each
     * store. If the integral image shows selected, the cap and points deduction run again on the
     * new total, so useIntegral and useIntegralMoney follow coupon changes.
     */
    fun refreshAllPrice() {
        allPrice = 0.0
        for (bean in mList) {
            allPrice += bean.couponPrice!! + bean.freight!!
            allPrice = (allPrice * 100).roundToInt() / 100.0
        }

        if (findViewById<ImageView>(R.id.image_integral).drawable.current.constantState == ContextCompat.getDrawable(
                this, R.mipmap.icon_option_selected
            )!!.current.constantState
        ) {
            // The same cap rule as the toggle handler, applied to the recomputed total. Example: a
            // total of 45.43 with ceiling 0.1 gives a cap of 4.
            val maxDiscount =
                (allPrice * integralSetBean.ceiling!!).toInt()//最大的抵扣金额
            val integral =
                integralSetBean.integral!! / integralSetBean.proportion!!.toInt()
            val tips: String
            if (integral >= maxDiscount) {
                //足够抵扣
                allPrice -= maxDiscount
                useIntegral = maxDiscount * integralSetBean.proportion!!.toInt()
                useIntegralMoney = maxDiscount
                tips = "已使用积分$useIntegral, 可以抵扣$useIntegralMoney" + "元"
            } else {
                //不足以抵扣
                allPrice -= integral
                useIntegral = integral * integralSetBean.proportion!!.toInt()
                useIntegralMoney = integral
                tips = "已使用积分$useIntegral, 可以抵扣$useIntegralMoney" + "元"
            }

            findViewById<TextView>(R.id.text_integral).text = tips
            findViewById<ImageView>(R.id.image_integral).setImageResource(R.mipmap.icon_option_selected)
        }
        // The total is shown without further rounding after the integral subtraction. Since only
        // whole units are subtracted from a cent-rounded value, it normally stays at two decimals.
        findViewById<TextView>(R.id.text_all_price).text = allPrice.toString()
    }

    /**
     * Claims one coupon by id. Success only shows a toast; nothing is reapplied, so the coupon
     * list must be opened again.
     */
    fun receiveCoupon(couponId: String) {
        val hashMap = HashMap<String, String>()
        hashMap["couponId"] = couponId
        OkUtil.getHeaderRequest(
            "http://203.0.113.10:3303/api/coupon/receive", this, hashMap, object : DialogCallback<BaseMessageBean>(this) {
                override fun onSuccess(response: Response<BaseMessageBean>) {
                    ToastUtils.show("领取成功，请再次选择使用")
                }
            })
    }


}
