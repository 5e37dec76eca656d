package com.sollevia.petshop.bean

/**
 * One page of system messages.
 */
data class SystemMsgListBean(
    var records: MutableList<RecordsBean>? = arrayListOf(),
    var total: Int? = 0
) {
    /** A system message; no caller reads a member yet. */
    class RecordsBean
}
