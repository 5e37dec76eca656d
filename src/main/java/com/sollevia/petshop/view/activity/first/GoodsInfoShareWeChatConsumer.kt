/*
 * Works like the moments consumer, but passes 0 to shareWeiUrl on the listener's activity, then
 * dismisses the sheet.
 */
package com.sollevia.petshop.view.activity.first

import com.google.android.material.bottomsheet.BottomSheetDialog
import io.reactivex.rxjava3.functions.Consumer

class GoodsInfoShareWeChatConsumer (
        private var share: ShareOnClickListener,
        private var dialog: BottomSheetDialog
        ) : Consumer<Unit> {
    override fun accept(t: Unit?) {
        share.activity.shareWeiUrl(0)

        dialog.dismiss()
    }
}
