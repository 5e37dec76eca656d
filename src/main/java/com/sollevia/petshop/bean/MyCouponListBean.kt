package com.sollevia.petshop.bean

/**
 * One page of the user's coupons; each row is a CouponListBean.
 */
data class MyCouponListBean(
    var records: MutableList<CouponListBean> = arrayListOf(),
    var total: Int? = 0
)
