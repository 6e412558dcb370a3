/*
 * Logs a thrown lookup failure, with its stack trace, at error level.
 */
package com.calldorado.lookup.common.errors

import android.util.Log

object ErrorReporter {
    fun report(e: Throwable) {
        Log.e("ErrorReporter", "lookup failed", e)
    }
}
