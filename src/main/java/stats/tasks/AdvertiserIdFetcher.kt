/*
 * Takes the id from advertising info, saves it into the SDK preferences, hands it to the callback
 * and logs it at debug level.
 */
package stats.tasks

import android.content.Context
import com.pelririx.android.stats.StatsUtils
import com.pelririx.android.stats.logging.logd
import com.google.android.gms.ads.identifier.AdvertisingIdClient

class AdvertiserIdFetcher(
    private val advertisingInfo: AdvertisingIdClient.Info,
    private val appContext: Context,
    private val callback: (String?) -> Unit
) {
    suspend operator fun invoke() {
        // The callback accepts a null id, and such a value is saved and passed on unchanged.
        val advId = advertisingInfo.id
        StatsUtils.prefs(appContext).advid = advId
        // The callback runs only after the preference write.
        callback(advId)
        logd {
            describeSavedId(advId)
        }
    }

    companion object {
        private fun describeSavedId(advId: String?) = "requestAdvertiserId: saved advid is $advId"
    }
}
