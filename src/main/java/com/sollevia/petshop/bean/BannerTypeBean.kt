package com.sollevia.petshop.bean

/** A goods banner page: type 1 video, otherwise image. */
data class BannerTypeBean(
    var type: Int,
    var url: String
)
