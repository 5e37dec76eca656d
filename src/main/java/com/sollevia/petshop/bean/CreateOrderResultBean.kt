package com.sollevia.petshop.bean

/** An order to pay: its id and amount. */
data class CreateOrderResultBean(
    var id: String = "",
    var money: String = ""
)
