/*
 * Shows a checkout page for a single item taken from the cart list passed in the Intent, then
 * sends a pickup request for it. initView reads the list, shows the item and fetches the user's
 * default address. Tapping the address area opens AddressManagerActivity for a result, and
 * onActivityResult replaces that address. mAddressBean is shared state filled by either the
 * default-address fetch or the picker. Commit is refused until it is set; receiveGoods then posts
 * the order and closes the page.
 */
package com.sollevia.petshop.view.activity.first

import android.content.Intent
import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import com.google.gson.Gson
import com.hjq.toast.ToastUtils
import com.jeremyliao.liveeventbus.LiveEventBus
import com.lzy.okgo.model.Response
import com.sollevia.petshop.R
import com.sollevia.petshop.app.ComNum
import com.sollevia.petshop.bean.AddressListBean
import com.sollevia.petshop.bean.ShoppingCarListBean
import com.sollevia.petshop.bean.net.BaseMessageBean
import com.sollevia.petshop.bean.net.ResponseBean
import com.sollevia.petshop.di.DialogCallback
import com.sollevia.petshop.di.OkUtil
import com.sollevia.petshop.view.adapter.car.ConfirmOrderItemRvAdapter
import com.sollevia.petshop.view.base.BaseActivity

import io.reactivex.rxjava3.functions.Consumer

import kotlinx.android.synthetic.main.activity_confirm_share.*

import java.util.ArrayList
import java.util.HashMap

/**
 * 确认提货单
 */
class ConfirmShareActivity : BaseActivity() {
    /**
     * Store groups from the caller's "data" extra; only the first store and its first goods item
     * are ever read.
     */
    private var mList: ArrayList<ShoppingCarListBean> = ArrayList()
    override fun getTitleContent(): String = "确认订单"
    override fun getLayoutId(): Int = R.layout.activity_confirm_share
    override fun getReturnData(): Boolean = true
    private lateinit var adapter: ConfirmOrderItemRvAdapter
    private var mAddressBean: AddressListBean? = null
    override fun initView() {
        // The extra must hold a serialized ArrayList of ShoppingCarListBean; this replaces the
        // empty default list.
        mList = intent.getSerializableExtra("data") as ArrayList<ShoppingCarListBean>
        //初始化商品列表
        recyclerView.layoutManager = LinearLayoutManager(this)
        // The adapter starts empty and is filled by setNewInstance once the item has been adjusted
        // below.
        adapter = ConfirmOrderItemRvAdapter(mutableListOf())
        recyclerView.adapter = adapter
        recyclerView.isNestedScrollingEnabled = false

        // Requires at least one store with at least one goods item, otherwise the index throws.
        // The item's currentPrice is set to 0.0 on the same object the adapter then receives, so
        // the list shows that value.
        mList[0].goodsList[0].currentPrice= 0.0
        adapter.setNewInstance(mList[0].goodsList)
        text_store_name.text = mList[0].storeName

        // The address section stays unresolved until this request returns and sets either the
        // empty placeholder or the filled address layout.
        getDefaultAddress()
    }

    override fun initEvent() {
        //地址点击事件
        addDisposable(
            rxClick(address_layout).mergeWith(rxClick(empty_address)).subscribe(
                Consumer {
                    // Request code 1 is the one onActivityResult checks; "choice" = true is passed
                    // to the address manager.
                    startActivityForResult(
                        Intent(
                            this,
                            AddressManagerActivity::class.java
                        ).putExtra("choice", true), 1
                    )
                }
            )
        )
        //提交订单
        addDisposable(
            rxClick(btn_commit).subscribe(
                Consumer {
                    // Blocks the order until an address has come from either the default fetch or
                    // the picker.
                    if (mAddressBean == null) {
                        ToastUtils.show("请选择收货地址")
                    } else {
                        receiveGoods()
                    }
                }
            )
        )
    }

    override fun getData() {
    }

    private fun getDefaultAddress() { //获取默认地址
        OkUtil.getHeaderRequest(
            "http://203.0.113.10:3303/api/userAddress/getDefaultAddress",
            this,
            object : DialogCallback<ResponseBean<AddressListBean?>>(this) {
                override fun onSuccess(response: Response<ResponseBean<AddressListBean?>>) {
                    // A null data means there is no default address, so the placeholder is shown
                    // and mAddressBean stays null, which keeps commit blocked.
                    if (response.body().data == null) {
                        empty_address.visibility = View.VISIBLE
                        address_layout.visibility = View.GONE
                    } else {
                        mAddressBean = response.body().data
                        empty_address.visibility = View.GONE
                        address_layout.visibility = View.VISIBLE
                        text_name.text = mAddressBean?.userName
                        text_phone.text = mAddressBean?.userPhone
                        // Address and details are joined with no separator, e.g. "Main St" + "No.
                        // 5" gives "Main StNo. 5".
                        text_address.text = mAddressBean?.address.plus(mAddressBean?.addressDetails)
                        // The default badge shows only when isDefault is true.
                        if (mAddressBean?.isDefault!!) {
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
        // Only a successful return from the request-code-1 picker updates the address; cancelling
        // keeps the previous choice.
        if (resultCode == RESULT_OK) {
            if (requestCode == 1) {
                // Expects the picker to return a Parcelable AddressListBean under "data".
                mAddressBean = data!!.getParcelableExtra<AddressListBean>("data")!!
                empty_address.visibility = View.GONE
                address_layout.visibility = View.VISIBLE
                text_name.text = mAddressBean?.userName
                text_phone.text = mAddressBean?.userPhone
                text_address.text = mAddressBean?.address.plus(mAddressBean?.addressDetails)
                if (mAddressBean?.isDefault!!) {
                    text_default.visibility = View.VISIBLE
                } else {
                    text_default.visibility = View.GONE
                }
            }
        }
    }

    private fun receiveGoods() {
        val map = HashMap<String, Any>()
        map["goodsId"] = mList[0].goodsList[0].goodsId
        map["remark"] = edit_remark.text.toString()
        map["specification"] = mList[0].goodsList[0].specification
        // Guarded by the null check before receiveGoods is called; the chosen address must also
        // carry an id.
        map["userAddressId"] = mAddressBean!!.id!!
        // The map is sent as a JSON body with goodsId, remark, specification and userAddressId.
        OkUtil.postHeaderRequest(
            "http://203.0.113.10:3303/api/clockIn/receiveGoods", this, Gson().toJson(map),
            object : DialogCallback<BaseMessageBean>(this) {
                override fun onSuccess(response: Response<BaseMessageBean>) {
                    // Notifies any subscribers of REFRESH_ORDER_LIST before the page closes; the
                    // payload is an empty string.
                    LiveEventBus.get<Any>(ComNum.REFRESH_ORDER_LIST).post("")
                    ToastUtils.show(response.body().data)
                    finish()
                }
            }
        )
    }
}
