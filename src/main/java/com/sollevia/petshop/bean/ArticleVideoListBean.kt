/*
 * A paged list of articles and videos whose rows also serve as multi-type adapter items, each row
 * reporting its type as its item type so the adapter picks a layout per row. Rows are
 * Serializable, so a row can be put into an Intent or Bundle.
 */
package com.sollevia.petshop.bean

import com.chad.library.adapter.base.entity.MultiItemEntity
import java.io.Serializable

/**
 * One page of articles and videos (type 1 article, 2 video).
 */
data class ArticleVideoListBean(
    var records: MutableList<RecordsBean> = arrayListOf(),
    var total: Int? = 0
) {
    data class RecordsBean(
        var id: String = "",
        var storeId: String = "",
        var type: Int = 0,
        var headImg: String = "",
        var storeName: String = "",
        var addTime: String = "",
        var title: String = "",
        var content: String = "",
        var describes: String = "",
        var img: String = "",
        var video: String = "",
        var collections: Int = 0,
        var gives: Int = 0,
        var focus: Boolean = false,
        var collection: Boolean = false,
        var give: Boolean = false
    ) : Serializable, MultiItemEntity {
        /**
         * Reads type on every access, so changing type also changes the row's view type.
         */
        override val itemType: Int
            get() = type
    }
}
