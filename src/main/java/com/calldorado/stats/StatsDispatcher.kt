package com.calldorado.stats

import android.content.Context
import com.calldorado.log.DebugLog

/** Hands the kept events on for upload; the SDK's stats server is not part of this app. */
object StatsDispatcher {
    @JvmStatic
    fun dispatch(context: Context, from: String) {
        DebugLog.i("StatsDispatcher", "dispatch from $from")
    }
}
