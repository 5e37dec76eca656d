package com.sollevia.petshop.utils

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.widget.ImageView
import com.bumptech.glide.Glide

/** Image loading with a grey stand-in while loading and when the address fails. */
object GlideUtils {
    @JvmStatic
    fun loadErrorImage(context: Context, url: String?, imageView: ImageView) {
        val grey = ColorDrawable(Color.parseColor("#EEEEEE"))
        Glide.with(context).load(url).placeholder(grey).error(grey).into(imageView)
    }
}
