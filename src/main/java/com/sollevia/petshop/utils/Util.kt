package com.sollevia.petshop.utils

import android.graphics.Bitmap
import java.io.ByteArrayOutputStream

object Util {
    /** PNG bytes of the bitmap (a WeChat share thumbnail); recycles it after when needRecycle. */
    fun bmpToByteArray(bmp: Bitmap?, needRecycle: Boolean): ByteArray {
        val output = ByteArrayOutputStream()
        bmp!!.compress(Bitmap.CompressFormat.PNG, 100, output)
        if (needRecycle) bmp.recycle()
        return output.toByteArray()
    }
}
