package com.sollevia.petshop.bean

import java.io.Serializable

/**
 * The signed-in user: login answer (tokens, band) and user-centre profile, counters and balance.
 */
data class TokenBean(
    var id: String = "",
    var name: String = "",
    var headImg: String? = "",
    var jwtToken: String = "",
    var rongToken: String = "",
    var band: Boolean = false,
    var introduction: String = "",
    var phone: String = "",
    var balance: String = "",
    var integral: String = "",
    var clockIn: Boolean = false,
    var historyIntegral: Int = 0,
    var payment_num: Int = 0,
    var deliver_num: Int = 0,
    var receiving_num: Int = 0,
    var evaluate_num: Int = 0,
    var sales_num: Int = 0,
    var inviteCode: String = ""
) : Serializable
