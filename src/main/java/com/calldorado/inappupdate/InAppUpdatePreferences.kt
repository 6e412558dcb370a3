/*
 * Persists the time an update prompt was last shown in private shared preferences. getCurrentTime
 * is the clock InAppUpdateManager uses for throttling, and getLastDisplayed returns 0 when nothing
 * has been stored yet.
 */
package com.calldorado.inappupdate

import android.content.Context
import android.content.SharedPreferences
import androidx.annotation.VisibleForTesting

internal class InAppUpdatePreferences(context: Context) {
    private val prefs: SharedPreferences = context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE)

    open fun getCurrentTime() = System.currentTimeMillis()

    fun getLastDisplayed() = prefs.getLong(LAST_DISPLAYED_KEY, 0)

    fun setLastDisplayed(time: Long) = prefs.edit().putLong(LAST_DISPLAYED_KEY, time).apply()

    @VisibleForTesting
    companion object {
        internal const val PREFERENCES_NAME = "IN_APP_UPDATE_PREFERENCES"
        private const val LAST_DISPLAYED_KEY = "LAST_DISPLAYED"
    }
}
