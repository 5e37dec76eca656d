/*
 * Builds a new, unshown loading dialog on each call from the loading_dialog style and the
 * dialog_loading layout. Back dismisses it, but a touch outside does not.
 */
package com.sollevia.petshop.view.custom

import android.app.Dialog
import android.content.Context
import android.view.LayoutInflater
import com.sollevia.petshop.R

/** The "loading" dialog shown while a request runs. */
object LoadingDialog {
    @JvmStatic
    fun createLoadingDialog(context: Context): Dialog {
        val dialog = Dialog(context, R.style.loading_dialog)
        dialog.setContentView(LayoutInflater.from(context).inflate(R.layout.dialog_loading, null))
        dialog.setCancelable(true)
        dialog.setCanceledOnTouchOutside(false)
        return dialog
    }
}
