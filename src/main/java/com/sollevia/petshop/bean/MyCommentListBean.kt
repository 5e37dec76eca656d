/*
 * A page of the user's reviews; records and total may be null despite their defaults. Each row
 * pairs the reviewed goods line with its score, text and image.
 */
package com.sollevia.petshop.bean

/**
 * One page of the user's own reviews.
 */
data class MyCommentListBean(
    var records: MutableList<RecordsBean>? = arrayListOf(),
    var total: Int? = 0
) {
    data class RecordsBean(
        var goodsImg: String = "",
        var goodsName: String = "",
        var specification: String = "",
        var price: String = "",
        var number: Int = 0,
        var score: Int = 0,
        var content: String = "",
        var img: String = ""
    )
}
