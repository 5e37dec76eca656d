package com.sollevia.petshop.bean

/**
 * One page of the points history.
 */
data class ScoreListBean(
    var records: MutableList<RecordsBean>? = arrayListOf(),
    var total: Int? = 0
) {
    /** A points change. */
    data class RecordsBean(
        var title: String = "",
        var addTime: Long = 0,
        var integral: Int = 0
    )
}
