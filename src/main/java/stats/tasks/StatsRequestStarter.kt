/*
 * Sends a stats request with a caller-supplied context instead of the SDK's app context.
 */
package stats.tasks

import android.content.Context
import com.pelririx.android.stats.StatsUtils

class StatsRequestStarter(
    private val context: Context
) {
    suspend operator fun invoke() {
        StatsUtils.sendStatsRequest(context)
    }
}
