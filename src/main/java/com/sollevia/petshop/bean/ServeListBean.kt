/*
 * A page of services: records may be null, but total is a non-null Int that defaults to 0.
 */
package com.sollevia.petshop.bean

/**
 * One page of services.
 */
data class ServeListBean(
    var records: MutableList<RecordsBean>? = arrayListOf(),
    var total: Int = 0
) {
    data class RecordsBean(
        var id: Int = 0,
        var goodsImg: String = "",
        var name: String = "",
        var storeName: String = "",
        var distance: String = "",
        var price: String = ""
    )
}
