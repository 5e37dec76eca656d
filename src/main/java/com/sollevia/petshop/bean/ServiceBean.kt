package com.sollevia.petshop.bean

/** A customer-service contact. */
data class ServiceBean(
    var phone: String = ""
)
