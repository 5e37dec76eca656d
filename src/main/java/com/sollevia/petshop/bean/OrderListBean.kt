/*
 * A page of orders, each RecordsBean nesting its own goods lines; these rows are a lighter shape
 * than OrderInfoBean and are not Serializable. records is non-null while total may be null.
 */
package com.sollevia.petshop.bean

/**
 * One page of orders.
 */
data class OrderListBean(
    var records: MutableList<RecordsBean> = arrayListOf(),
    var total: Int? = 0
) {
    data class RecordsBean(
        var id: Int = 0,
        var subOrderNo: String = "",
        var status: Int = 0,
        var dealStatus: Int = 0,
        var goodsList: MutableList<GoodsListBean> = arrayListOf()
    ) {
        data class GoodsListBean(
            var goodsImg: String = "",
            var goodsName: String = "",
            var specification: String = "",
            var price: String = "",
            var number: Int = 0
        )
    }
}
