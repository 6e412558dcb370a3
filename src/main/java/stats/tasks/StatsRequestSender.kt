/*
 * Suspending wrapper that hands the stats request straight to StatsUtils.
 */
package stats.tasks

import android.content.Context
import com.pelririx.android.stats.StatsUtils

internal suspend fun sendStatsRequest(context: Context) {
    StatsUtils.sendStatsRequest(context)
}
