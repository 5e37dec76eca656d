/*
 * On each click, calls shareWeiUrl(1) on the activity held by the SharePopConsumer, then dismisses
 * the share dialog.
 */
package com.sollevia.petshop.view.activity.first

import com.google.android.material.bottomsheet.BottomSheetDialog

import io.reactivex.rxjava3.functions.Consumer

class PopShareMomentsConsumer(
    private val outer: SharePopConsumer,
    private val dialog: BottomSheetDialog
) : Consumer<Unit> {
    override fun accept(unit: Unit) {
        outer.activity.shareWeiUrl(1)
        dialog.dismiss()
    }
}
