/*
 * Holds a goods id, image, name and flash-sale price, all required and non-null.
 */
package com.sollevia.petshop.bean

data class SecKillBean(
    val goodsId: Int,
    val goodsImg: String,
    val name: String,
    val secKillPrice: Double//限时秒杀价格

)
