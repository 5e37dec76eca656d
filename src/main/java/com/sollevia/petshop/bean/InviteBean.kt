package com.sollevia.petshop.bean

/**
 * Invitation summary: number of invited users, total commission and the users.
 */
data class InviteBean(
    var number: Int = 0,
    var money: String = "",
    var userList: MutableList<UserListBean> = arrayListOf()
) {
    /** An invited user (id: the userInviteId of their earnings) and the commission earned from them. */
    data class UserListBean(
        var id: String = "",
        var headImg: String = "",
        var name: String = "",
        var money: String = ""
    )
}
