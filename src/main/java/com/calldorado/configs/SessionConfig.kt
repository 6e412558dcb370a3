/*
 * Saves the call's start time under "call_start_time"; apply() writes it to disk asynchronously
 * and returns at once.
 */
package com.calldorado.configs

import android.content.Context

class SessionConfig(context: Context) {
    private val prefs = context.getSharedPreferences("cdo_config_session", Context.MODE_PRIVATE)

    fun setCallStartTime(time: Long) = prefs.edit().putLong("call_start_time", time).apply()
}
