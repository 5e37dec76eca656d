package com.sollevia.petshop.bean

/** A store's page; serversId/serverName are its chat contact. */
data class StoreInfoBean(
    var id: String = "",
    var name: String = "",
    var phone: String = "",
    var address: String = "",
    var distance: String = "",
    var score: Int = 0,
    var introduction: String = "",
    var coverImg: String = "",
    var headImg: String = "",
    var collection: Boolean = false,
    var serversId: String = "",
    var serverName: String = ""
)
