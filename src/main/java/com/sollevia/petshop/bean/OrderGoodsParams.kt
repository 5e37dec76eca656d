package com.sollevia.petshop.bean

/** One store's part of an order to create (sent with Gson). */
data class OrderGoodsParams(
    var couponId: String?,
    var freight: Double,
    var remark: String,
    var storeId: Int,
    var goodsList: List<OrderGoodsItemParams>
)
