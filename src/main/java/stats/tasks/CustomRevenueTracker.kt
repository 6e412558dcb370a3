/*
 * Records a custom revenue event by storing it and reporting its name to PelririxStats, then sends
 * a stats request immediately if the SDK is initialised.
 */
package stats.tasks

import com.pelririx.android.stats.PelririxStats
import com.pelririx.android.stats.StatsUtils
import com.pelririx.android.stats.events.Event
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class CustomRevenueTracker(
    private val event: Event,
    private val eventName: String
) {
    suspend operator fun invoke() {
        StatsUtils.insertEvent(PelririxStats.appContext, event)

        // The name is passed separately because the event object is only inserted.
        PelririxStats.onCustomRevenueOccurred(eventName)

        if (PelririxStats.sdkState == SdkState.INITIALISED) {
            withContext(Dispatchers.Main) {
                AppStatsRequestJob()()
            }
        }
    }
}
