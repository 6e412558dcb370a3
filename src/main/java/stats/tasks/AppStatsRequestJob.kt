/*
 * Sends a stats request with the SDK's app context; trackers invoke it on the main dispatcher.
 */
package stats.tasks

import com.pelririx.android.stats.PelririxStats
import com.pelririx.android.stats.StatsUtils

class AppStatsRequestJob {
    suspend operator fun invoke() {
        val context = PelririxStats.appContext
        StatsUtils.sendStatsRequest(context)
    }
}
