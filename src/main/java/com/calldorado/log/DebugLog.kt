/*
 * Every method is a single pass-through call, and @JvmStatic lets Java callers write
 * DebugLog.w(tag, message) without going through INSTANCE.
 */
package com.calldorado.log

import android.util.Log

/** The SDK's log: each level goes to android.util.Log under the caller's tag. */
object DebugLog {
    @JvmStatic fun i(tag: String, message: String) { Log.i(tag, message) }
    @JvmStatic fun d(tag: String, message: String) { Log.d(tag, message) }
    /**
     * Same as d. The w/warn and e/error pairs work the same way, so either name of a pair gives
     * the same log entry.
     */
    @JvmStatic fun debug(tag: String, message: String) { Log.d(tag, message) }
    @JvmStatic fun w(tag: String, message: String) { Log.w(tag, message) }
    @JvmStatic fun warn(tag: String, message: String) { Log.w(tag, message) }
    @JvmStatic fun e(tag: String, message: String) { Log.e(tag, message) }
    @JvmStatic fun error(tag: String, message: String) { Log.e(tag, message) }
}
