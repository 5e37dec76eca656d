package com.sollevia.petshop.bean

/** The QQ user profile. */
data class QQUserInfo(
    var figureurl_qq_2: String = "",
    var nickname: String = ""
)
