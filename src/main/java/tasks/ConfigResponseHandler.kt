/*
 * Handles the reply to the config request and clears ConfigRequestState.configDispatching on every
 * path. It reports bad responses and IO failures through StatsUtils and stores the parsed values.
 * It then sends a one-time first-config event and starts a stats upload.
 */
package tasks

import android.content.Context
import app.net.ConfigRequestState
import app.net.HttpResponse
import app.net.ResponseHandler
import com.pelririx.android.stats.PelririxStats
import com.pelririx.android.stats.StatsUtils
import com.pelririx.android.stats.events.FirebaseStatBroadcast
import com.pelririx.android.stats.logging.loge
import java.io.IOException
import org.json.JSONException
import org.json.JSONObject

/** Keeps the config the server answers (client id, batch size, billing poll interval), then sends the waiting stats. */
class ConfigResponseHandler(private val context: Context) : ResponseHandler {

    override fun onResponse(response: HttpResponse) {
        // The flag is cleared first so that every return path below leaves it false.
        ConfigRequestState.configDispatching = false
        if (!response.isSuccessful) {
            StatsUtils.sendConfigBadResponseFirebaseEvents(response)
            return
        }
        val prefs = StatsUtils.prefs(context)
        try {
            val config = JSONObject(response.body)
            val editor = prefs.sharedPreferences.edit()
            // log_batch and billig_poll_interval are optional; when a key is absent, its stored
            // value stays as it is.
            if (config.has("log_batch")) editor.putInt("log_batch", config.getInt("log_batch"))
            if (config.has("billig_poll_interval")) editor.putInt("billig_poll_interval", config.getInt("billig_poll_interval"))
            editor.apply()
            // cgid is required. If it is missing, the exception comes after the optional values
            // were already applied, so those are kept while the guid is not.
            prefs.setCfgGuid(config.getString("cgid"))
        } catch (e: JSONException) {
            // Any parse failure, including a non-JSON body or a non-integer option, skips the
            // first-config event and the stats upload.
            loge(e) { e.message ?: "config response: parsing failed" }
            PelririxStats.sendFirebaseEvent(FirebaseStatBroadcast.EVENT_FAILED_PARSING)
            return
        }
        // The event name is also used as the preference key. commit stores it before the event is
        // sent, so the event fires once per prefs file.
        if (!prefs.sharedPreferences.getBoolean(FirebaseStatBroadcast.EVENT_FIRST_CONFIG_RECEIVED, false)) {
            prefs.sharedPreferences.edit().putBoolean(FirebaseStatBroadcast.EVENT_FIRST_CONFIG_RECEIVED, true).commit()
            PelririxStats.sendFirebaseEvent(FirebaseStatBroadcast.EVENT_FIRST_CONFIG_RECEIVED)
        }
        // Example: {"cgid": "g", "log_batch": 50} stores 50 and g, leaves the interval unchanged,
        // and then starts the upload.
        StatsUtils.sendStatsRequest(context)
    }

    override fun onError(e: IOException) {
        ConfigRequestState.configDispatching = false
        loge(e) { e.message ?: "config request failed" }
        StatsUtils.sendConfigOnFaileFirebaseEvents(e)
    }
}
