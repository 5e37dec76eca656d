package com.sollevia.petshop.bean

/** Number of reviews of one type (0 all, 1 positive, 2 negative, 3 with pictures). */
data class CommentNumListBean(
    var type: Int = 0,
    var number: Int = 0
)
