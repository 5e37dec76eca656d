package com.sollevia.petshop.bean

/** The WeChat user profile (event ComNum.WX_LOGIN_SUCCESS). */
data class WXUserInfo(
    var openid: String = "",
    var headimgurl: String = "",
    var nickname: String = ""
)
