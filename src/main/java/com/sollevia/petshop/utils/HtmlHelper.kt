package com.sollevia.petshop.utils

/** Server HTML for a WebView: a page as wide as the view, images no wider than it. */
object HtmlHelper {

    /** Wraps an HTML fragment into a page fitted to the device width. */
    fun getHtmlData(bodyHTML: String): String =
        "<html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, user-scalable=no\">" +
            "<style>img{max-width:100% !important;height:auto !important;}body{margin:0;padding:8px;word-wrap:break-word;}</style>" +
            "</head><body>$bodyHTML</body></html>"

    /** Gives every img tag a style that keeps it within the width; wraps a fragment as above. */
    fun getNewContent(htmlText: String): String {
        val fitted = htmlText.replace(Regex("<img", RegexOption.IGNORE_CASE),
            "<img style=\"max-width:100%;height:auto\"")
        return if (fitted.contains("<html", true)) fitted else getHtmlData(fitted)
    }
}
