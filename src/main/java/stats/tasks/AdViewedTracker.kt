/*
 * Records an ad view by storing the event and notifying PelririxStats, then sends a stats request
 * on the main dispatcher if the SDK is initialised.
 */
package stats.tasks

import com.pelririx.android.stats.PelririxStats
import com.pelririx.android.stats.StatsUtils
import com.pelririx.android.stats.events.Event
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class AdViewedTracker(
    private val event: Event
) {
    suspend operator fun invoke() {
        StatsUtils.insertEvent(PelririxStats.appContext, event)
        PelririxStats.onAdViewed()

        // No request is sent while uninitialised.
        if (PelririxStats.sdkState == SdkState.INITIALISED) {
            withContext(Dispatchers.Main) {
                AppStatsRequestJob()()
            }
        }
    }
}
