/*
 * Inserts a list of events with the caller's context, then switches to the main dispatcher to send
 * a stats request, with no SDK state check.
 */
package stats.tasks

import android.content.Context
import com.pelririx.android.stats.StatsUtils
import com.pelririx.android.stats.events.Event
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class EventBatchInserter(
    private val context: Context,
    private val events: List<Event>
) {
    suspend operator fun invoke() {
        StatsUtils.insertEvents(context, events)
        withContext(Dispatchers.Main) {
            sendStatsRequest(context)
        }
    }
}
