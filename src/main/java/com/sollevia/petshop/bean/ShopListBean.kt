/*
 * A page of stores; records may be null, and each row's score is a nullable Double.
 */
package com.sollevia.petshop.bean

/**
 * One page of stores.
 */
data class ShopListBean(
    var records: MutableList<RecordsBean>? = arrayListOf(),
    var total: Int = 0
) {
    data class RecordsBean(
        var id: Int = 0,
        var headImg: String = "",
        var name: String = "",
        var address: String = "",
        var distance: String = "",
        var score: Double? = 0.0
    )
}
