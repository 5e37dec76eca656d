/*
 * Shows the group-buy order confirmation screen for the cart groups passed in the "data" extra.
 * initView sums each group's goods at group price plus freight into a two-decimal grand total,
 * then lists the groups. Unless the first item has basisType 2, it loads the default address, and
 * a pick from the address screen replaces it through onActivityResult. On commit it checks that an
 * address exists when one is needed and builds per-store order params, reading each remark from
 * its list row, then opens PayActivity. A CREATE_ORDER or ORDER_PAY_SUCCESS event closes the
 * screen.
 */
package com.sollevia.petshop.view.activity

import android.content.Intent
import android.view.View
import android.widget.EditText
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import com.hjq.toast.ToastUtils
import com.jeremyliao.liveeventbus.LiveEventBus
import com.lzy.okgo.model.Response
import com.sollevia.petshop.R
import com.sollevia.petshop.app.ComNum
import com.sollevia.petshop.bean.AddressListBean
import com.sollevia.petshop.bean.OrderGoodsItemParams
import com.sollevia.petshop.bean.OrderGoodsParams
import com.sollevia.petshop.bean.ShoppingCarListBean
import com.sollevia.petshop.bean.net.ResponseBean
import com.sollevia.petshop.di.DialogCallback
import com.sollevia.petshop.di.OkUtil
import com.sollevia.petshop.view.activity.first.AddressManagerActivity
import com.sollevia.petshop.view.activity.first.PayActivity
import com.sollevia.petshop.view.adapter.car.ConfirmGroupOrderRvAdapter
import com.sollevia.petshop.view.base.BaseActivity
import kotlinx.android.synthetic.main.activity_confirm_group_order.*
import kotlin.math.roundToInt

//确认订单(拼团购)
class ConfirmGroupOrderActivity : BaseActivity() {

    //待提交的数据
    private var mList: ArrayList<ShoppingCarListBean> = ArrayList()

    /**
     * Holds mList itself once initView runs, so adapter row positions match mList indexes when
     * commit reads the remark fields.
     */
    private lateinit var confirmOrderAdapter: ConfirmGroupOrderRvAdapter

    /**
     * Stays null until the default address loads or the user picks one; commit treats null as no
     * address chosen.
     */
    private var mAddressBean: AddressListBean? = null
    /**
     * Grand total of goods plus freight over all groups. It is rounded after each group, shown on
     * screen and passed to payment.
     */
    private var allPrice = 0.0

    override fun getReturnData(): Boolean {
        return true
    }

    override fun getData() {
    }

    override fun initView() {
        // The caller must pass a serialized list of ShoppingCarListBean under "data". The loop
        // below writes totals into these same beans.
        mList = intent.getSerializableExtra("data") as ArrayList<ShoppingCarListBean>

        //处理价格
        for (orderData in mList) {

            for (orderItem in orderData.goodsList) {
                //拼团订单的总价
                orderData.allPrice += orderItem.num * orderItem.groupPrice.toDouble()
                //四舍五入保留两位小数
                orderData.allPrice = (orderData.allPrice * 100.0).roundToInt() / 100.0
                // Freight is summed per item without rounding. It is rounded only as part of the
                // grand total.
                orderData.freight += orderItem.freight
                // Overwritten on each pass, so after the loop couponPrice equals the group's final
                // goods total.
                orderData.couponPrice = orderData.allPrice
            }
            // A group with 45.48 of goods and 10.0 freight adds 55.48 to the grand total.
            allPrice += (orderData.allPrice + orderData.freight)
            allPrice = (allPrice * 100.0).roundToInt() / 100.0
        }
        text_all_price.text = allPrice.toString()

        recyclerView.layoutManager = LinearLayoutManager(this)
        confirmOrderAdapter = ConfirmGroupOrderRvAdapter(ArrayList())
        recyclerView.adapter = confirmOrderAdapter
        recyclerView.isNestedScrollingEnabled = false

        // Only the first item of the first group decides whether an address is needed. mList and
        // its first goodsList must be non-empty here, or the indexing throws.
        var goodsData = mList[0].goodsList[0]

        //basisType 为 2 时不需要收货地址
        if (goodsData.basisType == 2) {
            // Both address views are hidden, so no address can be picked, and no default address
            // request is made.
            address_layout.visibility = View.GONE
            empty_address.visibility = View.GONE
        } else {
            getDefaultAddress()
        }

        //商品列表
        confirmOrderAdapter.setNewInstance(mList)
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_confirm_group_order
    }

    override fun getTitleContent(): String {
        return "确认订单"
    }

    override fun initEvent() {
        //地址选择
        addDisposable(address_layout.rxClick().subscribe {
            // Both address views open the same picker with "choice" set and request code 1.
            // onActivityResult handles only that code.
            startActivityForResult(
                Intent(
                    this,
                    AddressManagerActivity::class.java
                ).putExtra("choice", true), 1
            )
        })
        //地址管理
        addDisposable(empty_address.rxClick().subscribe {
            startActivityForResult(
                Intent(
                    this,
                    AddressManagerActivity::class.java
                ).putExtra("choice", true), 1
            )
        })
        //提交订单
        addDisposable(btn_commit.rxClick().subscribe {

            var json = HashMap<String, Any>()
            json["money"] = allPrice
            // A null address blocks commit unless the first item has basisType 2. In that case no
            // userAddressId key is sent.
            if (mAddressBean == null) {
                var goodsData = mList[0].goodsList[0]
                //basisType 为 2 时不需要收货地址
                if (goodsData.basisType != 2) {
                    ToastUtils.show("请先选择收货地址")
                    return@subscribe
                }
            } else {
                // Throws if the chosen address has no id.
                json["userAddressId"] = mAddressBean!!.id!!
            }

            var list = ArrayList<OrderGoodsParams>()
            // Builds one OrderGoodsParams per store group, in mList order. The remark comes from
            // the EditText in the adapter row at the same index.
            for (index in 0 until mList.size) {
                //这里的价格是商品的团购价
                var subList = ArrayList<OrderGoodsItemParams>()
                for (data in mList[index].goodsList) {
                    subList.add(
                        OrderGoodsItemParams(
                            data.groupPrice.toString(),
                            data.goodsId,
                            data.num,
                            data.specification
                        )
                    )
                }
                //商品列表
                list.add(
                    OrderGoodsParams(
                        mList[index].couponId,
                        mList[index].freight,
                        (confirmOrderAdapter.getViewByPosition(
                            index,
                            R.id.text_remark
                        ) as EditText).text.toString(),
                        mList[index].storeId,
                        subList
                    )
                )
            }

            json["storeList"] = list

            // The payment screen gets only the first group's first item, the first row's remark
            // and the grand total. The userAddressId extra is null when no address was needed.
            startActivity(
                Intent(this, PayActivity::class.java)
                    .putExtra("goodsId", mList[0].goodsList[0].goodsId.toString())
                    .putExtra("userAddressId", mAddressBean?.id?.toString())
                    .putExtra(
                        "remark",
                        (confirmOrderAdapter.getViewByPosition(
                            0,
                            R.id.text_remark
                        ) as EditText).text.toString()
                    )
                    .putExtra("specification", mList[0].goodsList[0].specification)
                    .putExtra("price", allPrice.toString())
            )
        })

        // Either event closes this screen, so it does not stay open after the order is created or
        // paid.
        LiveEventBus.get(ComNum.CREATE_ORDER, String::class.java).observe(this, Observer {
            finish()
        })

        LiveEventBus.get(ComNum.ORDER_PAY_SUCCESS, String::class.java).observe(this, Observer {
            finish()
        })
    }

    //默认地址
    private fun getDefaultAddress() {
        OkUtil.getHeaderRequest(
            "http://203.0.113.1:3303/api/userAddress/getDefaultAddress",
            this,
            object : DialogCallback<ResponseBean<AddressListBean>>(this) {
                override fun onSuccess(response: Response<ResponseBean<AddressListBean>>) {
                    // Null data means the user has no default address, so the empty-address prompt
                    // is shown in place of the address block.
                    if (response.body().data == null) {
                        //没有地址就隐藏地址
                        empty_address.visibility = View.VISIBLE
                        address_layout.visibility = View.GONE
                    } else {
                        mAddressBean = response.body().data

                        empty_address.visibility = View.GONE
                        address_layout.visibility = View.VISIBLE

                        text_name.text = mAddressBean!!.userName
                        text_phone.text = mAddressBean!!.userPhone
                        text_address.text =
                            mAddressBean!!.address + mAddressBean!!.addressDetails
                        // Throws if isDefault is null. The default tag shows only when the address
                        // is marked default.
                        if (mAddressBean!!.isDefault!!) {
                            text_default.visibility = View.VISIBLE
                        } else {
                            text_default.visibility = View.GONE
                        }

                    }
                }
            }
        )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // A cancelled picker leaves the current address and views unchanged.
        if (resultCode == RESULT_OK) {
            when (requestCode) {
                1 -> {
                    // The picker must return a Parcelable AddressListBean under "data"; a missing
                    // extra throws here. The view updates below repeat those in getDefaultAddress.
                    mAddressBean = data!!.getParcelableExtra<AddressListBean>("data")!!
                    empty_address.visibility = View.GONE
                    address_layout.visibility = View.VISIBLE
                    text_name.text = mAddressBean!!.userName
                    text_phone.text = mAddressBean!!.userPhone
                    text_address.text =
                        mAddressBean!!.address + mAddressBean!!.addressDetails
                    if (mAddressBean!!.isDefault!!) {
                        text_default.visibility = View.VISIBLE
                    } else {
                        text_default.visibility = View.GONE
                    }
                }
            }
        }
    }
}
