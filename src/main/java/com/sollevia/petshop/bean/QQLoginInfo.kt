package com.sollevia.petshop.bean

/** The QQ login answer. */
data class QQLoginInfo(
    var openid: String = "",
    var access_token: String = "",
    var expires_in: String = ""
)
