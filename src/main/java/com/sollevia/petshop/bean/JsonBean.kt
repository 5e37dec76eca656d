package com.sollevia.petshop.bean

import com.contrarywind.interfaces.IPickerViewData

/**
 * A province of assets/province.json with its cities and their areas; the picker shows name.
 */
data class JsonBean(
    var name: String = "",
    var cityList: List<CityBean> = emptyList()
) : IPickerViewData {
    override fun getPickerViewText(): String = name

    data class CityBean(
        var name: String = "",
        var area: List<String> = emptyList()
    )
}
