/*
 * A page of collected stores; records and total are nullable with empty and zero defaults, and
 * each row has an Int storeId and score.
 */
package com.sollevia.petshop.bean

/**
 * One page of collected stores.
 */
data class CollectShopBean(
    var records: MutableList<RecordsBean>? = arrayListOf(),
    var total: Int? = 0
) {
    data class RecordsBean(
        var storeId: Int = 0,
        var headImg: String = "",
        var name: String = "",
        var address: String = "",
        var distance: String = "",
        var score: Int = 0
    )
}
