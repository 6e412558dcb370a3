/*
 * Builds a payload from the given events and posts it to the stats endpoint. The response goes to
 * StatsResponseHandler along with that payload. Any exception clears the shared dispatching flag
 * and is logged.
 */
package stats.tasks

import android.content.Context
import com.pelririx.android.stats.StatsUtils
import com.pelririx.android.stats.events.Event
import com.pelririx.android.stats.logging.loge
import app.net.ConfigRequest
import app.net.ConfigRequestState

class StatsRequestGenerator(
    private val context: Context,
    private val events: ArrayList<Event>
) {
    suspend operator fun invoke() {
        try {
            val payload = ConfigRequestState.createPayload(context, events)
            // A debug system property switches the target to the staging endpoint; otherwise the
            // production endpoint is used.
            var endpoint = if (StatsUtils.getSystemDebugProperty("debug.com.pelririx.android.stats.staging.endpoint")) "https://staging-traffic.example/stats" else "https://stats.example/stats"
            val request = ConfigRequest()

            request.url = endpoint
            request.headers["Content-Encoding"] = "gzip"
            request.headers["Pelririx-Stats-Version"] = "stats-apk-1.2.1.219-SNAPSHOT".replace(
                "-SNAPSHOT",
                ""
            )

            request.setBody(payload.toString())
            request.headers["Content-Type"] = "application/json"
            request.sendRequest(StatsResponseHandler(context, payload))

        } catch (e: Exception) {
            // Clearing the flag after a failure lets a later dispatch start.
            ConfigRequestState.statsDispatching = false
            loge(e) { errorMessage(e) }
        }
    }

    companion object {
        /**
         * Falls back to a fixed text when the exception has no message.
         */
        private fun errorMessage(e: Exception) = e.message ?: "generateStatsRequest: exception"
    }
}
