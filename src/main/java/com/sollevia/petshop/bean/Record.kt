/*
 * Describes one goods entry's prices, image, type and distance; every field except basisType is
 * nullable.
 */
package com.sollevia.petshop.bean

data class Record(
    var currentPrice: Double? = 0.0,
    var goodsImg: String? = "",
    var goodsTypeName: String? = "",
    var id: Int? = 0,
    var name: String? = "",
    var originalPrice: Double? = 0.0,
    var basisType:Int = 0,
    var distance: String?= ""
)
