package com.sollevia.petshop.bean

/**
 * A goods type. Open because AllTypeListBean.TypeListBean is the same type with a selection flag.
 */
open class TypeListBean {
    var id: String = ""
    var name: String = ""
    var img: String = ""
    var basisType: Int = 0
}
