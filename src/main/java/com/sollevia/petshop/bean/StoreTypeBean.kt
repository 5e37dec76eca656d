package com.sollevia.petshop.bean

/** A goods type of a store (one tab of its page). */
data class StoreTypeBean(
    var storeId: String,
    var goodsTypeId: Int,
    var goodsTypeName: String
)
