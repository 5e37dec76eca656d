package com.sollevia.petshop.bean

/**
 * One page of the points history.
 */
data class ScoreListBean(
    var records: MutableList<RecordsBean>? = arrayListOf(),
    var total: Int? = 0
) {
    /** A points change; no caller reads a member yet. */
    class RecordsBean
}
