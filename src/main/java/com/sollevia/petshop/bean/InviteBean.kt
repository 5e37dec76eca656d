package com.sollevia.petshop.bean

/**
 * Invitation summary: number of invited users, total commission and the users.
 */
data class InviteBean(
    var number: Int = 0,
    var money: String = "",
    var userList: MutableList<UserListBean> = arrayListOf()
) {
    /** An invited user and the commission earned from them. */
    data class UserListBean(
        var headImg: String = "",
        var name: String = "",
        var money: String = ""
    )
}
