package stats.tasks

import com.pelririx.android.stats.PelririxStats
import com.pelririx.android.stats.StatsUtils

class DbEmptyContinuation {
    /**
     * Calls isDbEmpty with the SDK's app context and returns its result.
     */
    suspend operator fun invoke() = StatsUtils.isDbEmpty(PelririxStats.appContext)
}
