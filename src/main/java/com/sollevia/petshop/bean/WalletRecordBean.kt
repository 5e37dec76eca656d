package com.sollevia.petshop.bean

/** A withdrawal: withdrawType 1 WeChat, 2 Alipay; status 1 in review, 2 paid, else refused. */
data class WalletRecordBean(
    var withdrawType: Int = 0,
    var addTime: Long = 0,
    var money: String = "",
    var status: Int = 0
)
