/*
 * Waits on getValidCdoClientId, saves the id and a received flag with commit, starts the requests,
 * and only then marks the SDK INITIALISED.
 */
package tasks

import android.content.Context
import com.pelririx.android.stats.PelririxStats
import com.pelririx.android.stats.StatsUtils
import com.pelririx.android.stats.logging.logd
import stats.tasks.SdkState
import storage.StatsPrefs

/** Waits for the Calldorado client id, keeps it, then starts the SDK's requests. */
class CdoIdFetcher(private val context: Context, private val statsPrefs: StatsPrefs) {
    suspend operator fun invoke() {
        val clientId = StatsUtils.getValidCdoClientId(context)
        logd { "cdo client id received: $clientId" }
        // commit puts both values on disk before initRequests runs.
        statsPrefs.sharedPreferences.edit()
            .putString("cdo_clid", clientId)
            .putBoolean("is_cdo_clid_received", true)
            .commit()
        StatsUtils.initRequests(context)
        // The state is set last, so tasks that check for INITIALISED cannot upload before the id
        // is stored.
        PelririxStats.sdkState = SdkState.INITIALISED
    }
}
