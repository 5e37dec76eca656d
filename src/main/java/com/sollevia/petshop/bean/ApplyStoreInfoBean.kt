package com.sollevia.petshop.bean

/** The store application just submitted. */
data class ApplyStoreInfoBean(
    var id: String = ""
)
