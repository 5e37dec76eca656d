/*
 * Converts dp to whole pixels, rounding half up: 10dp at density 2.75 gives 28.
 */
package com.sollevia.petshop.utils

import android.content.Context

object ScreenUtils {
    fun dip2px(context: Context, dpValue: Float): Int =
        (dpValue * context.resources.displayMetrics.density + 0.5f).toInt()
}
