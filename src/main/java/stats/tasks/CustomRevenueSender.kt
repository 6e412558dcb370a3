/*
 * Stores a custom revenue event and passes the revenue to the SDK's hook. Only when the SDK state
 * is initialised does it run the stats request job on the main thread.
 */
package stats.tasks

import com.pelririx.android.stats.PelririxStats
import com.pelririx.android.stats.StatsUtils
import com.pelririx.android.stats.events.Event
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun sendCustomRevenue(newEvent: Event, revenueName: String, revenue: Double?, currency: String) {
    StatsUtils.insertEvent(PelririxStats.appContext, newEvent)
    PelririxStats.onCustomRevenueOccurred(revenueName, revenue, currency)

    if (PelririxStats.sdkState == SdkState.INITIALISED) {
        withContext(Dispatchers.Main) {
            AppStatsRequestJob()()
        }
    }
}
