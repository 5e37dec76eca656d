/*
 * The voucher of a service order, where each goods line carries its own verificationCode and Int
 * verificationStatus. Unlike OrderInfoBean, discount here is a string.
 */
package com.sollevia.petshop.bean

/**
 * A service order's voucher: codes, prices and coupon (type 1 full-minus, 2 discount, 3 cash).
 */
data class UseInfoBean(
    var subOrderNo: String = "",
    var totalPrice: String = "",
    var payType: Int = 0,
    var type: Int = 0,
    var fullPrice: String = "",
    var subPrice: String = "",
    var discount: String = "",
    var couponPrice: String = "",
    var goodsList: MutableList<GoodsListBean> = arrayListOf()
) {
    data class GoodsListBean(
        var goodsName: String = "",
        var specification: String = "",
        var price: String = "",
        var verificationCode: String = "",
        var verificationStatus: Int = 0
    )
}
