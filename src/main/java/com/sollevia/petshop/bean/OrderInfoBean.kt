/*
 * Order detail with its goods lines, both Serializable so the whole order can be put in an Intent
 * or Bundle. Money values are strings except discount, which is a Float. The coupon fields
 * fullPrice, subPrice, discount and couponPrice are read according to type.
 */
package com.sollevia.petshop.bean

import java.io.Serializable

/**
 * An order's detail. Coupon type 1 full-minus, 2 discount, 3 cash; times in milliseconds.
 */
data class OrderInfoBean(
    var id: String = "",
    var subOrderNo: String = "",
    var status: Int = 0,
    var dealStatus: Int = 0,
    var transportType: Int = 0,
    var logisticsCom: String = "",
    var userName: String = "",
    var userPhone: String = "",
    var userAddress: String = "",
    var remark: String = "",
    var totalPrice: String = "",
    var freight: String = "",
    var payType: Int = 0,
    var type: Int = 0,
    var fullPrice: String = "",
    var subPrice: String = "",
    var discount: Float = 0f,
    var couponPrice: String = "",
    var sysTime: Long = 0,
    var addTime: Long = 0,
    var receivedTime: Long = 0,
    var goodsList: MutableList<GoodsListBean> = arrayListOf()
) : Serializable {
    /**
     * The goods line must also be Serializable, because writing a Serializable order with
     * non-serializable list elements fails with NotSerializableException.
     */
    data class GoodsListBean(
        var goodsId: String = "",
        var goodsImg: String = "",
        var goodsName: String = "",
        var specification: String = "",
        var price: String = "",
        var number: Int = 0,
        var basisType: Int = 0
    ) : Serializable
}
