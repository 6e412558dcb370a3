/*
 * Queries AdvertisingIdClient and turns any exception or missing id into onComplete(null).
 * Otherwise it passes the info to AdvertiserIdFetcher with the same callback.
 */
package tasks

import android.content.Context
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import com.pelririx.android.stats.logging.loge
import stats.tasks.AdvertiserIdFetcher

/** Asks Play services for the advertising id; null when they can't give one. */
class FetchAdvertiserId(private val context: Context, private val onComplete: (String?) -> Unit) {
    suspend operator fun invoke() {
        // getAdvertisingIdInfo blocks and throws when called on the main thread, and that
        // exception lands in the catch below.
        val info = try {
            AdvertisingIdClient.getAdvertisingIdInfo(context)
        } catch (e: Exception) {
            loge(e) { e.message ?: "getAdvertiserId: exception" }
            null
        }
        if (info?.id == null) onComplete(null) else AdvertiserIdFetcher(info, context, onComplete)()
    }
}
