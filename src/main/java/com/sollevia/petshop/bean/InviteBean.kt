package com.sollevia.petshop.bean

/**
 * Invitation summary: number of invited users, total commission and the users.
 */
data class InviteBean(
    var number: Int = 0,
    var money: String = "",
    var userList: MutableList<UserListBean> = arrayListOf()
) {
    /** An invited user; no caller reads a member yet. */
    class UserListBean
}
