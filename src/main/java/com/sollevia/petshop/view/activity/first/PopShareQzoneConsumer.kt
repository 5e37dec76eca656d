/*
 * On each click, calls shareToQzone on the activity held by the SharePopConsumer, then dismisses
 * the share dialog.
 */
package com.sollevia.petshop.view.activity.first

import com.google.android.material.bottomsheet.BottomSheetDialog

import io.reactivex.rxjava3.functions.Consumer

class PopShareQzoneConsumer(
    private val outer: SharePopConsumer,
    private val dialog: BottomSheetDialog
) : Consumer<Unit> {
    override fun accept(unit: Unit) {
        outer.activity.shareToQzone()
        dialog.dismiss()
    }
}
