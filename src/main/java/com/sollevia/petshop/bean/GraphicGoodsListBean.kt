package com.sollevia.petshop.bean

/** A goods item linked from an article or video. */
data class GraphicGoodsListBean(
    var id: String = "",
    var goodsImg: String = "",
    var name: String = "",
    var currentPrice: Double = 0.0
)
