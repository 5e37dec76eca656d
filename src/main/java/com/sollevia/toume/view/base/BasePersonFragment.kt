/*
 * Base fragment that adds two helpers: showing a toast, short by default, and hiding the soft
 * keyboard for the view that currently has focus.
 */
package com.sollevia.toume.view.base

import android.content.Context
import android.view.inputmethod.InputMethodManager
import android.widget.Toast

import androidx.fragment.app.Fragment

import java.util.Objects

abstract class BasePersonFragment:Fragment() {
    fun showToast(message:String,length:Int = Toast.LENGTH_SHORT){
        Toast.makeText(context,message,length).show()
    }

    fun hideSoftInput(){
        // The keyboard is hidden only when some view in the activity holds focus.
        if (activity!!.currentFocus !=null){
            val inputManager :InputMethodManager= Objects.requireNonNull(context!!.getSystemService(Context.INPUT_METHOD_SERVICE))as InputMethodManager
            inputManager.hideSoftInputFromWindow(activity!!.currentFocus!!.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
        }
    }
}
