package app.ui

import androidx.core.text.HtmlCompat

/**
 * Turns a synopsis written in HTML into styled text; null gives an empty text.
 */
fun parseHtml(html: String?): CharSequence =
    HtmlCompat.fromHtml(html ?: "", HtmlCompat.FROM_HTML_MODE_COMPACT).trim()
