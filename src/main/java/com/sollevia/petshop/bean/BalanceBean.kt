package com.sollevia.petshop.bean

/** A balance change: type 1 income, otherwise money is negative. */
data class BalanceBean(
    var title: String = "",
    var addTime: Long = 0,
    var type: Int = 0,
    var money: String = ""
)
