/*
 * Checks the server handshake, loads the stored events and passes a copy to StatsRequestGenerator;
 * when there is nothing to send, it clears statsDispatching.
 */
package tasks

import android.content.Context
import app.net.ConfigRequestState
import com.pelririx.android.stats.StatsUtils
import com.pelririx.android.stats.logging.logd
import stats.tasks.StatsRequestGenerator

/** Uploads the next batch of stored events once the config handshake is done. */
class SendStatsRequest(private val context: Context) {
    suspend operator fun invoke() {
        StatsUtils.prefs(context)
        if (!StatsUtils.serverHandshakeComplete()) {
            logd { "sendStatsRequest: no config yet, events wait" }
            // Clearing the flag on each early return keeps it from staying set when no request
            // went out.
            ConfigRequestState.statsDispatching = false
            return
        }
        val events = StatsUtils.getEvents(context)
        if (events.isEmpty()) {
            ConfigRequestState.statsDispatching = false
            return
        }
        // ArrayList copies the list, so the generator works on its own mutable batch.
        StatsRequestGenerator(context, ArrayList(events))()
    }
}
