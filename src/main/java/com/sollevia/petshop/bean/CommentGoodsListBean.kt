/*
 * Groups one store's goods that await review. Each GoodsListBean row is Serializable, so a single
 * row can be placed in an Intent or Bundle on its own.
 */
package com.sollevia.petshop.bean

import java.io.Serializable

/**
 * An order's goods still waiting for a review.
 */
data class CommentGoodsListBean(
    var storeId: String = "",
    var goodsList: MutableList<GoodsListBean> = arrayListOf()
) {
    data class GoodsListBean(
        var goodsId: String = "",
        var orderId: String = "",
        var goodsImg: String = "",
        var goodsName: String = "",
        var price: String = "",
        var specification: String = "",
        var number: Int = 0
    ) : Serializable
}
