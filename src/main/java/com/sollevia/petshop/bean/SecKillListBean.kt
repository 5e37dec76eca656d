package com.sollevia.petshop.bean

/**
 * An activity with its goods. ActivityGoodsListBean holds the members of SecKillBean and
 * DiscountBean (same names and types) plus those the activity lists show.
 */
data class SecKillListBean(
    var activityGoodsList: MutableList<ActivityGoodsListBean> = arrayListOf(),
    var startTime: Long = 0,
    var endTime: Long = 0
) {
    data class ActivityGoodsListBean(
        var goodsId: Int = 0,
        var goodsImg: String = "",
        var name: String = "",
        var goodsTypeName: String = "",
        var originalPrice: String = "",
        var secKillPrice: Double = 0.0,
        var discount: Double = 0.0,
        var groupBuyPrice: String = ""
    )
}
