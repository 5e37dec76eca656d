/*
 * Wraps the trace as a list of DataBean entries, each a text step and its time string.
 */
package com.sollevia.petshop.bean

/**
 * An order's shipping trace.
 */
data class LogisticsListBean(
    var data: MutableList<DataBean> = arrayListOf()
) {
    data class DataBean(
        var context: String = "",
        var time: String = ""
    )
}
