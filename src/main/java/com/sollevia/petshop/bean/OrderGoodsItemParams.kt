package com.sollevia.petshop.bean

/** One goods line of an order to create (sent with Gson). */
data class OrderGoodsItemParams(
    var price: String,
    var goodsId: String,
    var num: Int,
    var specification: String
)
