package com.sollevia.petshop.bean

/** An agreement or rules text (HTML). */
data class ProtocolBean(
    var content: String = ""
)
