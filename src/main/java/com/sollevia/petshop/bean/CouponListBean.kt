package com.sollevia.petshop.bean

/**
 * A store coupon: type 1 full-minus (fullPrice/subPrice), 2 discount, 3 cash (price).
 */
data class CouponListBean(
    var couponId: Int = 0,
    var receive: Boolean = false,
    var status: Int = 0,
    var type: Int = 0,
    var startTime: Long = 0,
    var endTime: Long = 0,
    var fullPrice: String? = "",
    var subPrice: String? = "",
    var discount: Double? = 0.0,
    var price: String? = ""
)
