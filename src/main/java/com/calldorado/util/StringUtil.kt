/*
 * Delegates to Utils.applyLinkifyModel, passing null and false for its other two arguments, and
 * returns the text it builds.
 */
package com.calldorado.util

import android.content.Context
import com.calldorado.optin.Utils

object StringUtil {
    /** Turns the text between the model's marks (e.g. "###terms###") into a link to its URL. */
    @JvmStatic
    fun linkify(context: Context, text: String, model: LinkifyModel): CharSequence =
        Utils.applyLinkifyModel(context, null, text, false, model)
}
