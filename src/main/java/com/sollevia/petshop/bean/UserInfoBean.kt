package com.sollevia.petshop.bean

/** Another user's chat profile. */
data class UserInfoBean(
    var name: String = "",
    var headImg: String = ""
)
