package com.sollevia.petshop.bean

import com.contrarywind.interfaces.IPickerViewData

/** A store type offered in the application form; the picker shows name. */
data class ApplyStoreTypeBean(
    var id: Int = 0,
    var name: String = ""
) : IPickerViewData {
    override fun getPickerViewText(): String = name
}
