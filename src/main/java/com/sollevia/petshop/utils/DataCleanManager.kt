package com.sollevia.petshop.utils

import android.content.Context
import java.io.File
import java.util.Locale

/** Size and clearing of the app's cache folders (internal and external). */
object DataCleanManager {

    private fun cacheDirs(context: Context): List<File> =
        listOfNotNull(context.cacheDir, context.externalCacheDir)

    /** Total size of the cache folders, as "0B", "12.50KB", "3.20MB" or "1.05GB". */
    fun getTotalCacheSize(context: Context): String =
        formatSize(cacheDirs(context).sumOf { it.walkBottomUp().filter(File::isFile).sumOf(File::length) })

    /** Deletes everything inside the cache folders; the folders themselves stay. */
    fun clearAllCache(context: Context) {
        cacheDirs(context).forEach { dir -> dir.listFiles()?.forEach { it.deleteRecursively() } }
    }

    private fun formatSize(size: Long): String {
        if (size < 1024) return "${size}B"
        var value = size / 1024.0
        for (unit in arrayOf("KB", "MB")) {
            if (value < 1024) return String.format(Locale.US, "%.2f%s", value, unit)
            value /= 1024
        }
        return String.format(Locale.US, "%.2fGB", value)
    }
}
