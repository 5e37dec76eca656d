/*
 * A page of collected items. records and total are nullable, so readers must handle a null list or
 * count even though both default to empty and 0.
 */
package com.sollevia.petshop.bean

/**
 * One page of collected goods, services or pets.
 */
data class CollectGoodsBean(
    var records: MutableList<RecordsBean>? = arrayListOf(),
    var total: Int? = 0
) {
    data class RecordsBean(
        var goodsId: String = "",
        var goodsImg: String = "",
        var goodsName: String = "",
        var goodsTypeName: String = "",
        var originalPrice: Double = 0.0,
        var currentPrice: Double = 0.0,
        var storeName: String = "",
        var distance: String = ""
    )
}
