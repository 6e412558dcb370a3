/*
 * Records an ad click by storing the event and notifying PelririxStats. Only when the SDK is
 * initialised does it also send a stats request right away, on the main dispatcher.
 */
package stats.tasks

import com.pelririx.android.stats.PelririxStats
import com.pelririx.android.stats.StatsUtils
import com.pelririx.android.stats.events.Event
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class AdClickedTracker(
    private val event: Event
) {
    suspend operator fun invoke() {
        StatsUtils.insertEvent(PelririxStats.appContext, event)
        PelririxStats.onAdClicked()

        // Before initialisation, only the insert and the click notification happen here.
        if (PelririxStats.sdkState == SdkState.INITIALISED) {
            withContext(Dispatchers.Main) {
                // send stats request immediately
                AppStatsRequestJob()()
            }
        }
    }
}
