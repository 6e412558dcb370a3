package com.calldorado

import android.content.Context
import android.util.Log

object Calldorado {
    private val loggedEvents = mutableListOf<String>()

    /**
     * Records an analytics event of the app or of an SDK part.
     */
    @JvmStatic
    fun logEvent(context: Context, event: String) {
        synchronized(loggedEvents) { loggedEvents += event }
        Log.d("Calldorado", "logEvent: $event")
    }
}
