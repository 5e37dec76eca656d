/*
 * Calls shareToQQ on the activity behind the share listener, then dismisses the bottom sheet the
 * option was shown in.
 */
package com.sollevia.petshop.view.activity.first

import com.google.android.material.bottomsheet.BottomSheetDialog
import io.reactivex.rxjava3.functions.Consumer

class GoodsInfoShareQQConsumer (
        private var share: ShareOnClickListener,
        private var dialog: BottomSheetDialog
        ) : Consumer<Unit> {
    override fun accept(t: Unit?) {
        share.activity.shareToQQ()

        dialog.dismiss()
    }
}
