package com.sollevia.petshop.bean

/** The WeChat user profile (event "712"). */
data class WXUserInfo(
    var openid: String = "",
    var headimgurl: String = "",
    var nickname: String = ""
)
