/*
 * Converts plain or HTML text to a Spanned, turning newlines into line breaks first.
 */
package app.context

import android.text.Html
import android.text.Spanned

private fun String.containsHtmlLineBreak(): Boolean {
    val brList = listOf("<br>", "<br/>", "<p>", "<p/>")
    return brList.any { this.contains(it) }
}

internal fun String.replaceNewlinesWithBr(): String {
    // Text already holding any listed tag keeps its newlines untouched.
    return if (this.containsHtmlLineBreak()) this
    else this.replace("\n", "<br/>")
}

fun String.toSpannedHtml(): Spanned {
    return (Html.fromHtml(this.replaceNewlinesWithBr(), Html.FROM_HTML_MODE_LEGACY))
}
