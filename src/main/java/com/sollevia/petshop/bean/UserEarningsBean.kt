package com.sollevia.petshop.bean

/** An earning from an invited user. */
data class UserEarningsBean(
    var title: String = "",
    var addTime: Long = 0,
    var money: String = ""
)
