/*
 * The nested StoreApplyBean defaults to an instance with empty strings and zero numbers, so a
 * freshly built ApplyInfoBean never holds a null storeApply.
 */
package com.sollevia.petshop.bean

/**
 * The user's store application, if any (apply), and its state.
 */
data class ApplyInfoBean(
    var apply: Boolean = false,
    var storeTypeName: String = "",
    var storeApply: StoreApplyBean = StoreApplyBean()
) {
    /**
     * The submitted store form; status holds the review state as an Int and addTime a Long
     * timestamp.
     */
    data class StoreApplyBean(
        var id: String = "",
        var status: Int = 0,
        var addTime: Long = 0,
        var storeName: String = "",
        var area: String = "",
        var address: String = "",
        var userName: String = "",
        var userPhone: String = "",
        var storeImg: String = "",
        var certificate: String = ""
    )
}
