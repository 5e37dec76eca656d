package com.sollevia.petshop.bean

/**
 * A goods item's detail page. Its specifications are Specification rows; activityInfo is set when
 * activity is true (type 1 seckill, 2 discount, 3 share, 4 group buy) and holds prices as text.
 */
data class GoodsInfoBean(
    var id: String = "",
    var name: String = "",
    var goodsImg: String = "",
    var goodsVideo: String = "",
    var goodsTypeName: String = "",
    var basisType: Int = 0,
    var originalPrice: Double = 0.0,
    var freight: Double = 0.0,
    var status: Boolean = false,
    var collection: Boolean = false,
    var activity: Boolean = false,
    var activityInfo: ActivityInfoBean = ActivityInfoBean(),
    var specification: List<Specification> = emptyList(),
    var describes: String = "",
    var content: String = "",
    var storeId: Int = 0,
    var storeName: String = "",
    var storeImg: String = "",
    var address: String = "",
    var serversId: String = "",
    var serverName: String = ""
) {
    data class ActivityInfoBean(
        var type: Int = 0,
        var secKillPrice: String = "",
        var discount: String = "",
        var groupBuyPrice: String = "",
        var groupBuy: Boolean = false,
        var buyNumber: Int = 0,
        var number: Int = 0,
        var totalDays: String = "",
        var days: String = "",
        var endTime: Long = 0,
        var sysTime: Long = 0
    )
}
