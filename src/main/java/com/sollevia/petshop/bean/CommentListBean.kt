/*
 * A page of reviews where records and total are non-null, unlike most pages here. Each row holds
 * score as an Int and img as one string.
 */
package com.sollevia.petshop.bean

/**
 * One page of a goods item's reviews.
 */
data class CommentListBean(
    var records: MutableList<RecordsBean> = arrayListOf(),
    var total: Int = 0
) {
    data class RecordsBean(
        var headImg: String = "",
        var userName: String = "",
        var addTime: Long = 0,
        var content: String = "",
        var score: Int = 0,
        var img: String = ""
    )
}
