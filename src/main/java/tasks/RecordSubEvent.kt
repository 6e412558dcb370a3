/*
 * Compares the incoming renew count with the stored row. A first sighting is inserted without a
 * report, a higher count is updated and reported, and an equal or lower count changes nothing.
 */
package tasks

import android.content.Context
import com.pelririx.android.stats.StatsUtils
import com.pelririx.android.stats.events.SubEvent
import stats.tasks.trackSubscriptionRenewed

/** Keeps a subscription's renew count and reports each renewal the store shows. */
class RecordSubEvent(private val context: Context, private val subEvent: SubEvent) {
    suspend operator fun invoke() {
        val stored = StatsUtils.getSubEvent(context, subEvent.orderId)
        if (stored == null) {
            StatsUtils.insertSubEvent(context, subEvent)
        } else if (subEvent.renewCount > stored.renewCount) {
            StatsUtils.updateSubEvent(context, subEvent.orderId, subEvent.renewCount)
            trackSubscriptionRenewed(null)
            StatsUtils.sendSubEventToFirebase(subEvent.renewCount)
        }
    }
}
