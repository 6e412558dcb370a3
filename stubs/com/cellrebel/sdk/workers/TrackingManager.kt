// Stand-in for the CellRebel network-measurement SDK (com.cellrebel.sdk, not served by Maven
// Central): it keeps its client key and whether tracking runs in its preferences; starting needs
// a key given to init, and clearing the user's data forgets both.
package com.cellrebel.sdk.workers

import android.content.Context

object TrackingManager {
    private const val PREFS = "cellrebel_stand_in"
    private const val KEY = "client_key"
    private const val TRACKING = "tracking"

    private fun prefs(context: Context) = context.applicationContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    @JvmStatic
    fun init(context: Context, clientKey: String) {
        prefs(context).edit().putString(KEY, clientKey).apply()
    }

    @JvmStatic
    fun startTracking(context: Context, onResult: (Boolean) -> Unit) {
        val started = !prefs(context).getString(KEY, null).isNullOrEmpty()
        prefs(context).edit().putBoolean(TRACKING, started).apply()
        onResult(started)
    }

    @JvmStatic
    fun stopTracking(context: Context?) {
        context?.let { prefs(it).edit().putBoolean(TRACKING, false).apply() }
    }

    @JvmStatic
    fun clearUserData(context: Context, onResult: (Boolean) -> Unit) {
        onResult(prefs(context).edit().clear().commit())
    }
}
