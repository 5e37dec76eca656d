package com.sollevia.petshop.bean

/**
 * A goods category with its types; selected and selectedFlag are set by the screens only.
 */
data class AllTypeListBean(
    var name: String = "",
    @get:JvmName("isSelected")
    var selected: Boolean = false,
    var typeList: MutableList<TypeListBean> = arrayListOf()
) {
    class TypeListBean : com.sollevia.petshop.bean.TypeListBean() {
        @get:JvmName("isSelectedFlag")
        var selectedFlag: Boolean = false
    }
}
