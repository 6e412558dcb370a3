/*
 * Sends SDK messages to logcat with each tag prefixed "WelneVo:", so tag "VideoTest" logs as
 * "WelneVo:VideoTest".
 */
package com.welnevo

import android.util.Log

/** The SDK's log: every line goes to logcat under the SDK's prefix. */
object Logger {
    private fun tag(tag: String) = "WelneVo:$tag"

    /**
     * The message is printed with toString, so a null message logs as "null".
     */
    fun verbose(tag: String, message: Any?) { Log.v(tag(tag), message.toString()) }

    fun debug(tag: String, message: Any?) { Log.d(tag(tag), message.toString()) }

    fun info(tag: String, message: Any?) { Log.i(tag(tag), message.toString()) }

    fun warn(tag: String, message: Any?, throwable: String? = null) {
        // When throwable text is given, it follows the message after a colon.
        Log.w(tag(tag), if (throwable == null) message.toString() else "$message: $throwable")
    }

    /**
     * Same as warn with no throwable text.
     */
    fun warning(tag: String, message: Any?) = warn(tag, message)

    fun error(tag: String, message: Any?) { Log.e(tag(tag), message.toString()) }
}
