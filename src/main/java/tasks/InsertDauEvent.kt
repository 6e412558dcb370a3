/*
 * Inserts the event, then starts a stats request without checking the SDK state, unlike
 * EventDispatcher.
 */
package tasks

import android.content.Context
import com.pelririx.android.stats.StatsUtils
import com.pelririx.android.stats.events.Event

/** Stores today's DAU and sends it. */
class InsertDauEvent(private val context: Context, private val event: Event) {
    suspend operator fun invoke() {
        StatsUtils.insertEvent(context, event)
        StatsUtils.sendStatsRequest(context)
    }
}
