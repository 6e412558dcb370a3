/*
 * Saves the last call's start time in the "cdo_config_stats" preferences, written asynchronously
 * through apply().
 */
package com.calldorado.configs

import android.content.Context

class StatsConfig(context: Context) {
    private val prefs = context.getSharedPreferences("cdo_config_stats", Context.MODE_PRIVATE)

    fun setLastCallStartTime(time: Long) = prefs.edit().putLong("last_call_start_time", time).apply()
}
