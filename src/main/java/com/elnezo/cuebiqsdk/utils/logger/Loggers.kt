/*
 * Writes to the Android log through two loggers. InternalLogger writes the SDK's own info and
 * error lines under a fixed tag. TestModeLogger writes beta-test lines under a tag built from the
 * host package, with errors at warning level. Both append the error after a colon only when one is
 * given.
 */
package com.elnezo.cuebiqsdk.utils.logger

import android.content.Context
import android.util.Log
import com.elnezo.cuebiqsdk.kotlinfeat.ElnezoError

/** The SDK's own log. */
class InternalLogger {
    fun info(message: String) {
        Log.i(TAG, message)
    }

    fun error(message: String, error: ElnezoError?) {
        Log.e(TAG, if (error == null) message else "$message: $error")
    }

    private companion object {
        const val TAG = "ElnezoSDK"
    }
}

/** Log meant for the publisher's beta testers. */
interface TestLogger {
    fun logInfo(message: String)
    /**
     * The error defaults to null, so a plain message is logged unchanged.
     */
    fun logRelevantError(message: String, error: ElnezoError? = null)
}

/** Writes the beta-test log under the host app's package name as its tag. */
class TestModeLogger(context: Context) : TestLogger {
    /**
     * Built once when the logger is created, from the host app's package name.
     */
    private val tag = "ElnezoTest:" + context.packageName

    override fun logInfo(message: String) {
        Log.i(tag, message)
    }

    override fun logRelevantError(message: String, error: ElnezoError?) {
        Log.w(tag, if (error == null) message else "$message: $error")
    }
}
