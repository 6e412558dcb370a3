/*
 * Extensions that turn an HTML string into styled text and put it in a TextView.
 */
package info.myapp.allemailaccess.presentation.base.extensions

import android.widget.TextView
import androidx.core.text.HtmlCompat

/** Shows text that may hold HTML markup (bold, links, line breaks) as styled text. */
fun TextView.setHtmlText(text: String) {
    // Legacy mode puts two line breaks between block elements such as paragraphs.
    this.text = HtmlCompat.fromHtml(text, HtmlCompat.FROM_HTML_MODE_LEGACY)
}

/** Shows a dialog's message, with its HTML markup styled. */
fun TextView.setMessageText(message: String) = setHtmlText(message)
