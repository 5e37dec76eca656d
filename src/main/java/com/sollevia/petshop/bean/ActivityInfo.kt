package com.sollevia.petshop.bean

/**
 * 活动信息
 */
data class ActivityInfo(
     val count: Int,
     val days: Int,
     val discount: String,
     val groupBuyPrice: Double,  // 拼团价格
     val number: Int,
     val secKillPrice: Double,  // 秒杀
     val type: Int
)
