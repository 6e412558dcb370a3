/*
 * The latest search lives only in memory and is shared between threads through a volatile field.
 * The two limits come from preferences, with fixed defaults when nothing is stored.
 */
package com.calldorado.configs

import android.content.Context
import com.calldorado.log.DebugLog
import com.calldorado.search.Search

/** The current call's search result and the call-length limits. */
class ClientConfig(context: Context) {
    private val prefs = context.getSharedPreferences("cdo_config_client", Context.MODE_PRIVATE)

    @Volatile
    private var latestSearch: Search? = null

    fun getLatestSearch(): Search? = latestSearch

    /**
     * from is only logged; a null search clears the current result.
     */
    fun setLatestSearch(search: Search?, from: String) {
        DebugLog.i("ClientConfig", "setLatestSearch from $from")
        latestSearch = search
    }

    /** An outgoing call counts as completed when it lasted longer than this. */
    fun getCompletedCallTimeConstantMs() = prefs.getLong("completed_call_time_ms", 10000L)

    /** A call shorter than this is not saved as an event. */
    fun getMinCallLengthSeconds() = prefs.getInt("min_call_length_seconds", 5)
}
