/*
 * Dismisses the share dialog that ShareOnClickListener opened each time the cancel button's click
 * stream emits.
 */
package com.sollevia.petshop.view.activity.first

import com.google.android.material.bottomsheet.BottomSheetDialog

import io.reactivex.rxjava3.functions.Consumer

class ShareCancelConsumer(
    private val dialog: BottomSheetDialog
) : Consumer<Unit> {
    override fun accept(unit: Unit) {
        dialog.dismiss()
    }
}
