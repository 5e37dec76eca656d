/*
 * JsonCallback subclass that ties a loading dialog to a request's lifetime: it builds the dialog
 * from the given context at construction, shows it in onStart and dismisses it in onFinish.
 */
package com.sollevia.petshop.di;

import android.app.Dialog;
import android.content.Context;

import com.lzy.okgo.request.base.Request;
import com.sollevia.petshop.view.custom.LoadingDialog;

public abstract class DialogCallback<T> extends JsonCallback<T> {


    private Dialog dialog;
    private void initDialog(Context context){
        dialog = LoadingDialog.createLoadingDialog(context);

    }
    public DialogCallback(Context context) {
        initDialog(context);
    }

    @Override
    public void onStart(Request<T, ? extends Request> request) {
        if(dialog!=null){
            dialog.show();
        }
    }

    @Override
    public void onFinish() {
        if(dialog!=null){
            dialog.dismiss();
        }
    }
}
