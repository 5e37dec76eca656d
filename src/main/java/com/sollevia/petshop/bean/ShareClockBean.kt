/*
 * Bundles one goods item's detail with its store, specifications and activity info in read-only
 * properties.
 */
package com.sollevia.petshop.bean

/**
 * No field has a default, so constructing it requires every value, including both Boolean flags.
 */
data class ShareClockBean(
    val activityInfo: ActivityInfo,
    val address: String,
    val basisType: Int,
    val content: String,
    val currentPrice: Double,
    val describe: String,
    val distance: String,
    val freight: Double,
    val goodsImg: String,
    val goodsTypeId: Int,
    val goodsTypeName: String,
    val goodsVideo: String,
    val id: Int,
    val isActivity: Boolean,
    val isCollection: Boolean,
    val name: String,
    val originalPrice: Double,
    val specification: List<Specification>,
    val storeId: Int,
    val storeImg: String,
    val storeName: String
)
