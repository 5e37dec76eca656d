/*
 * A page of system messages; records and total are nullable, and each row has a title, a Long
 * addTime and content.
 */
package com.sollevia.petshop.bean

/**
 * One page of system messages.
 */
data class SystemMsgListBean(
    var records: MutableList<RecordsBean>? = arrayListOf(),
    var total: Int? = 0
) {
    data class RecordsBean(
        var title: String = "",
        var addTime: Long = 0,
        var content: String = ""
    )
}
