package com.sollevia.petshop.bean

data class Specification(val addTime: String, val currentPrice: Double, val goodsId:Int, val id:Int, val img: String, val originalPrice: Double, val specification: String) {
    /** Set by the goods screen for the chosen size. */
    var isSelected = false
}
