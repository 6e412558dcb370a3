/*
 * dispatch logs the request and starts a thread that runs upload. upload reads the kept events,
 * posts them as one JSON body and hands that same batch to removeKeptEvents only when the server
 * answers HTTP 200.
 */
package com.calldorado.stats

import android.content.Context
import com.calldorado.Calldorado
import com.calldorado.android.R
import com.calldorado.log.DebugLog
import org.json.JSONObject
import java.io.IOException
import java.net.HttpURLConnection
import java.net.URL

/**
 * Hands the kept events (Calldorado.j) on to the SDK's stats server (string cdo_stats_server_url),
 * off the main thread. Events the server took leave the store; on failure they stay for the next
 * dispatch.
 */
object StatsDispatcher {
    private const val TAG = "StatsDispatcher"

    @JvmStatic
    fun dispatch(context: Context, from: String) {
        DebugLog.i(TAG, "dispatch from $from")
        val appContext = context.applicationContext
        // The application context keeps the thread from holding an Activity.
        Thread { upload(appContext, from) }.start()
    }

    /** One upload at a time, so a batch leaves the store before the next is read. */
    @Synchronized
    private fun upload(context: Context, from: String) {
        val events = Calldorado.keptEvents(context)
        // An empty store sends nothing.
        if (events.isEmpty()) return
        // The body has the form {"app": package, "from": from, "events": {...}}, with events
        // converted by the JSONObject constructor.
        val body = JSONObject().put("app", context.packageName).put("from", from).put("events", JSONObject(events))
        try {
            // "stats" is appended straight to the resource string, so that URL must end with a
            // slash: a value ending in /api/ gives /api/stats.
            val connection = URL(context.getString(R.string.cdo_stats_server_url) + "stats").openConnection() as HttpURLConnection
            connection.connectTimeout = 5000
            connection.readTimeout = 5000
            connection.requestMethod = "POST"
            connection.doOutput = true
            connection.setRequestProperty("Content-Type", "application/json; charset=UTF-8")
            // toByteArray encodes as UTF-8, matching the Content-Type header.
            connection.outputStream.use { it.write(body.toString().toByteArray()) }
            val code = connection.responseCode
            connection.disconnect()
            // Any other status leaves the store untouched, so those events go out on the next
            // dispatch.
            if (code == HttpURLConnection.HTTP_OK) Calldorado.removeKeptEvents(context, events)
            else DebugLog.w(TAG, "stats server answered $code")
        } catch (e: IOException) {
            // Network errors are logged and swallowed, and the events stay in the store.
            DebugLog.w(TAG, "dispatch failed: $e")
        }
    }
}
