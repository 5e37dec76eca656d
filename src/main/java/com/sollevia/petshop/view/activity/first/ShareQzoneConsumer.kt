/*
 * On each click, calls shareToQzone on the activity held by ShareOnClickListener, then dismisses
 * the share dialog.
 */
package com.sollevia.petshop.view.activity.first

import com.google.android.material.bottomsheet.BottomSheetDialog

import io.reactivex.rxjava3.functions.Consumer

class ShareQzoneConsumer(
    private val outer: ShareOnClickListener,
    private val dialog: BottomSheetDialog
) : Consumer<Unit> {
    override fun accept(unit: Unit) {
        outer.activity.shareToQzone()
        dialog.dismiss()
    }
}
