/*
 * Immutable discount record for one goods item: count, discount value, goods id, image and name.
 */
package com.sollevia.petshop.bean

data class DiscountBean(
     val count: Int,
     val discount: Double,
     val goodsId: Int,
     val goodsImg: String,
     val name: String
)
