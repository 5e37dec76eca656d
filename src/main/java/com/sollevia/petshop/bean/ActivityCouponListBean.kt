package com.sollevia.petshop.bean

/**
 * A coupon earned by sharing: days needed, days shared so far, and the coupon's terms.
 */
data class ActivityCouponListBean(
    var couponId: Int = 0,
    var name: String = "",
    var days: Int = 0,
    var meDays: Int = 0,
    var type: Int = 0,
    var startTime: Long = 0,
    var endTime: Long = 0,
    var fullPrice: String = "",
    var subPrice: String = "",
    var discount: Double = 0.0,
    var price: String = ""
)
