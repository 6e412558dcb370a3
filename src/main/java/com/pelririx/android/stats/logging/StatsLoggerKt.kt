/*
 * Level-specific wrappers around StatsLogger.writeLog that take the message as a lambda, so the
 * string is only built when the message is actually logged.
 */
@file:JvmName("StatsLoggerKt")

package com.pelririx.android.stats.logging

import android.util.Log

/** Log only when DEBUG mode has been enabled. */
internal fun logd(error: Throwable? = null, m: () -> String) = with(StatsLogger) {
    if (isDebugEnabled()) writeLog(Log.DEBUG, m(), error)
}

/** Log only when DEBUG mode has been enabled. */
internal fun logv(error: Throwable? = null, m: () -> String) = with(StatsLogger) {
    if (isDebugEnabled()) writeLog(Log.VERBOSE, m(), error)
}

/**
 * Like logd and logv, info messages are dropped unless the debug property is set.
 */
internal fun logi(error: Throwable? = null, m: () -> String) = with(StatsLogger) {
    if (isDebugEnabled()) writeLog(Log.INFO, m(), error)
}

/**
 * Errors and warnings skip the debug check and are always passed to writeLog.
 */
internal fun loge(error: Throwable? = null, m: () -> String) = with(StatsLogger) {
    writeLog(Log.ERROR, m(), error)
}

internal fun logw(error: Throwable? = null, m: () -> String) = with(StatsLogger) {
    writeLog(Log.WARN, m(), error)
}

internal const val SDK_LOG_TAG = "StatsSdk"
