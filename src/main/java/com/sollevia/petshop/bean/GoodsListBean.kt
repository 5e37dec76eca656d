/*
 * Pairs a Record list with a total count, defaulting to empty and zero.
 */
package com.sollevia.petshop.bean

data class GoodsListBean(
    var records: List<Record>? = emptyList(),
    var total: Int? = 0
)
