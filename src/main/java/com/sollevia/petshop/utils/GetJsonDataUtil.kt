package com.sollevia.petshop.utils

import android.content.Context

class GetJsonDataUtil {
    /** The text of an asset file, e.g. province.json. */
    fun getJson(context: Context, fileName: String): String =
        context.assets.open(fileName).bufferedReader().use { it.readText() }
}
