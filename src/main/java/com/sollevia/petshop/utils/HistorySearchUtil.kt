package com.sollevia.petshop.utils

import android.content.Context
import org.json.JSONArray

/** The search history, newest first and without repeats, kept in its own preferences file. */
class HistorySearchUtil private constructor(context: Context) {

    private val prefs = context.getSharedPreferences("search_history", Context.MODE_PRIVATE)

    fun queryHistorySearchList(): MutableList<String> {
        val array = JSONArray(prefs.getString(KEY, "[]"))
        return MutableList(array.length()) { array.getString(it) }
    }

    /** Puts the word first; an earlier entry of the same word is dropped. */
    fun putNewSearch(word: String) {
        val list = queryHistorySearchList()
        list.remove(word)
        list.add(0, word)
        prefs.edit().putString(KEY, JSONArray(list).toString()).apply()
    }

    fun deleteAllHistorySearch() {
        prefs.edit().remove(KEY).apply()
    }

    companion object {
        private const val KEY = "words"

        /** A view on the application's history; every instance reads the same file. */
        fun getInstance(context: Context): HistorySearchUtil = HistorySearchUtil(context.applicationContext)
    }
}
