package com.sollevia.petshop.bean

import java.io.Serializable

/**
 * One store's rows in the cart. allPrice, couponPrice, couponId, couponName and the selection
 * fields are worked out on the confirm and cart screens.
 */
data class ShoppingCarListBean(
    var storeId: Int = 0,
    var storeName: String = "",
    var goodsList: MutableList<GoodsListBean> = arrayListOf(),
    var allPrice: Double = 0.0,
    var freight: Double = 0.0,
    var couponPrice: Double? = 0.0,
    var couponId: String? = null,
    var couponName: String? = null,
    var isSelected: Boolean = false,
    var selectedNum: Int = 0
) : Serializable {
    data class GoodsListBean(
        var goodsId: String = "",
        var name: String = "",
        var img: String = "",
        var specification: String = "",
        var originalPrice: Double = 0.0,
        var currentPrice: Double = 0.0,
        var num: Int = 0,
        var basisType: Int = 0,
        var freight: Double = 0.0,
        var groupPrice: String = "",
        var isSelected: Boolean = false
    ) : Serializable
}
