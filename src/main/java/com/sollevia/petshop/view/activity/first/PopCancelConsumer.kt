/*
 * Dismisses the given bottom-sheet dialog each time its subscribed click stream emits, ignoring
 * the Unit value.
 */
package com.sollevia.petshop.view.activity.first

import com.google.android.material.bottomsheet.BottomSheetDialog

import io.reactivex.rxjava3.functions.Consumer

class PopCancelConsumer(
    private val dialog: BottomSheetDialog
) : Consumer<Unit> {
    override fun accept(unit: Unit) {
        dialog.dismiss()
    }
}
