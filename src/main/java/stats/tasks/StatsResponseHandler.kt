/*
 * Handles the reply to one stats upload, given the uploaded JSON as payload. Every outcome clears
 * ConfigRequestState.statsDispatching, but only a success deletes the rows that were sent.
 */
package stats.tasks

import android.content.Context
import app.net.ConfigRequestState
import app.net.HttpResponse
import app.net.ResponseHandler
import com.pelririx.android.stats.StatsUtils
import com.pelririx.android.stats.logging.loge
import java.io.IOException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONObject

/** Deletes the uploaded events once the server took them, then sends the next batch if any. */
class StatsResponseHandler(private val context: Context, private val payload: JSONObject) : ResponseHandler {

    override fun onResponse(response: HttpResponse) {
        // On a refusal the events stay in the database for a later upload.
        if (!response.isSuccessful) {
            loge { "stats upload refused: ${response.code} ${response.message}" }
            ConfigRequestState.statsDispatching = false
            return
        }
        val events = payload.getJSONArray("events")
        // Example: payload events with ids a, b and c give [a, b, c]. A payload with no events
        // array, or with an event lacking an id, throws JSONException.
        val ids = (0 until events.length()).map { events.getJSONObject(it).getString("id") }
        CoroutineScope(Dispatchers.IO).launch {
            StatsUtils.getDb(context).eventDao().deleteEvents(ids)
            // The flag is cleared only after the rows are deleted, and before the next send
            // starts.
            ConfigRequestState.statsDispatching = false
            if (!DbEmptyContinuation()()) StatsUtils.sendStatsRequest(context)
        }
    }

    override fun onError(e: IOException) {
        loge(e) { e.message ?: "stats upload failed" }
        ConfigRequestState.statsDispatching = false
    }
}
