package com.sollevia.petshop.bean

/** The merchant deposit amount. */
data class DepositMoneyBean(
    var money: String = ""
)
