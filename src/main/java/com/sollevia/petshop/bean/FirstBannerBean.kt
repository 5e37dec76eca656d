package com.sollevia.petshop.bean

/** A home banner: type 1 opens content in WebActivity, type 2 opens link in HtmlActivity. */
data class FirstBannerBean(
    var cover_img: String = "",
    var type: Int = 0,
    var content: String = "",
    var link: String = ""
)
