package stats.tasks

import com.pelririx.android.stats.PelririxStats
import com.pelririx.android.stats.StatsUtils

class IapEventsContinuation {
    /**
     * Calls getAllIapEvents with the SDK's app context and returns its result.
     */
    suspend operator fun invoke() = StatsUtils.getAllIapEvents(PelririxStats.appContext)
}
