package com.sollevia.petshop.bean

/** A goods item the user shares for a reward, with the days shared. */
data class MyShareBean(
    var goodsId: Int = 0,
    var goodsImg: String = "",
    var goodsName: String = "",
    var specification: String = "",
    var number: Int = 0,
    var days: Int = 0
)
