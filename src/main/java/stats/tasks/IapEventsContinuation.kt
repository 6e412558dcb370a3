package stats.tasks

import com.pelririx.android.stats.StatsUtils

class IapEventsContinuation {
    /**
     * Calls getAllIapEvents with a null argument and returns its result.
     */
    suspend operator fun invoke() = StatsUtils.getAllIapEvents(null)
}
