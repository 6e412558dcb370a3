/*
 * Inserts the event, then starts a stats request only when the flag is true and the state is
 * INITIALISED.
 */
package tasks

import android.content.Context
import com.pelririx.android.stats.PelririxStats
import com.pelririx.android.stats.StatsUtils
import com.pelririx.android.stats.events.Event
import stats.tasks.SdkState

/** Stores an event; sends the stored events at once when asked to and the SDK is initialised. */
class EventDispatcher(
    private val context: Context,
    private val event: Event,
    private val shouldDispatchImmediately: Boolean?
) {
    suspend operator fun invoke() {
        StatsUtils.insertEvent(context, event)
        // A null flag counts as false; an event not sent here stays stored for a later upload.
        if (shouldDispatchImmediately == true && PelririxStats.sdkState == SdkState.INITIALISED) {
            StatsUtils.sendStatsRequest(context)
        }
    }
}
