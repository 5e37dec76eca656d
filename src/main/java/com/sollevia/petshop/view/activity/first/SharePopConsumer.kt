/*
 * Runs each time its click stream emits. It builds a bottom-sheet share dialog and wires four
 * share targets plus a cancel button to the Pop consumers, each of which dismisses the dialog
 * after acting. It then shows the dialog and closes the activity's popup window. Each consumer
 * receives this object so it can reach the activity.
 */
package com.sollevia.petshop.view.activity.first

import android.annotation.SuppressLint

import com.google.android.material.bottomsheet.BottomSheetDialog
import com.sollevia.petshop.R

import io.reactivex.rxjava3.functions.Consumer

class SharePopConsumer(val activity: GoodsInfoActivity) : Consumer<Unit> {
    override fun accept(unit: Unit) {
        val dialog = BottomSheetDialog(activity, R.style.dialog_bottom_full)

        // No parent is given because the view becomes the dialog's content below.
        @SuppressLint("InflateParams") val contentView = activity.layoutInflater.inflate(R.layout.dialog_share, null)

        activity.addDisposable(
            activity.rxClick(contentView.findViewById(R.id.text_wx))
                .subscribe(PopShareWeChatConsumer(this, dialog))
        )
        activity.addDisposable(
            activity.rxClick(contentView.findViewById(R.id.text_pyq))
                .subscribe(PopShareMomentsConsumer(this, dialog))
        )
        activity.addDisposable(
            activity.rxClick(contentView.findViewById(R.id.text_qq))
                .subscribe(PopShareQqConsumer(this, dialog))
        )
        activity.addDisposable(
            activity.rxClick(contentView.findViewById(R.id.text_kj))
                .subscribe(PopShareQzoneConsumer(this, dialog))
        )
        activity.addDisposable(
            activity.rxClick(contentView.findViewById(R.id.btn_cancel))
                .subscribe(PopCancelConsumer(dialog))
        )

        dialog.setContentView(contentView)
        dialog.show()

        // If mPopupWindow is null, the !! operator throws NullPointerException after the dialog is
        // already showing.
        activity.mPopupWindow!!.dismiss()
    }
}
