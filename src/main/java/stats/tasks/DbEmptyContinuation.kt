package stats.tasks

import com.pelririx.android.stats.StatsUtils

class DbEmptyContinuation {
    /**
     * Calls isDbEmpty with a null argument and returns its result.
     */
    suspend operator fun invoke() = StatsUtils.isDbEmpty(null)
}
