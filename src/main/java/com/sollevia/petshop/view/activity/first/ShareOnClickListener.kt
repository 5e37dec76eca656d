/*
 * Handles clicks on the goods screen's bottom button. If the button's label equals one fixed text,
 * it opens a bottom-sheet share dialog; otherwise it calls createSizeDialog(4) on the activity. In
 * the dialog, the four share targets and the cancel button each get a click subscription
 * registered through activity.addDisposable. Each share consumer receives this listener so it can
 * reach the activity.
 */
package com.sollevia.petshop.view.activity.first

import android.annotation.SuppressLint
import android.view.View
import com.aries.ui.view.radius.RadiusTextView
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.sollevia.petshop.R

class ShareOnClickListener(val activity: GoodsInfoActivity) : View.OnClickListener {
    override fun onClick(v: View?) {
        val btn_bottom = activity.findViewById<RadiusTextView>(R.id.btn_bottom)
        // The label is compared by equality with the current button text, so changing that text
        // moves clicks onto the createSizeDialog branch.
        if (btn_bottom.text == "去分享") {
            val dialog = BottomSheetDialog(activity, R.style.dialog_bottom_full)

            // The inflated view has no parent because setContentView attaches it to the dialog.
            @SuppressLint("InflateParams") val contentView = activity.layoutInflater.inflate(R.layout.dialog_share, null)

            activity.addDisposable(
                activity.rxClick(contentView.findViewById(R.id.text_wx))
                    .subscribe(GoodsInfoShareWeChatConsumer(this, dialog))
            )
            activity.addDisposable(
                activity.rxClick(contentView.findViewById(R.id.text_pyq))
                    .subscribe(GoodsInfoShareMomentsConsumer(this, dialog))
            )
            activity.addDisposable(
                activity.rxClick(contentView.findViewById(R.id.text_qq))
                    .subscribe(GoodsInfoShareQQConsumer(this, dialog))
            )
            activity.addDisposable(
                activity.rxClick(contentView.findViewById(R.id.text_kj))
                    .subscribe(ShareQzoneConsumer(this, dialog))
            )
            activity.addDisposable(
                activity.rxClick(contentView.findViewById(R.id.btn_cancel))
                    .subscribe(ShareCancelConsumer(dialog))
            )

            // The content must be set before show(), so the dialog opens with the share layout.
            dialog.setContentView(contentView)
            dialog.show()
        } else {
            activity.createSizeDialog(4)
        }
    }
}
