/*
 * Closes the given bottom sheet each time it receives an event, ignoring the event's value.
 */
package com.sollevia.petshop.view.activity.first

import com.google.android.material.bottomsheet.BottomSheetDialog
import io.reactivex.rxjava3.functions.Consumer

class GoodsInfoSizeDialogConsumer (
        private var dialog: BottomSheetDialog
        ) : Consumer<Unit> {
    override fun accept(t: Unit?) {
        dialog.dismiss()
    }
}
