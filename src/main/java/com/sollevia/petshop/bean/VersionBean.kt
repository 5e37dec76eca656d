package com.sollevia.petshop.bean

/** The latest app version; mandatory 1 forces the update. */
data class VersionBean(
    var version: String = "",
    var mandatory: Int = 0,
    var url: String = ""
)
