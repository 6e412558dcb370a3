/*
 * Records an ad impression as a stored event, then runs the impression dispatch on the main
 * thread. The provider's validity chooses the event key. Its fields, plus fixed SDK source and
 * version tags, become the parameters, and the insert finishes before the switch to Main.
 */
package stats.tasks

import com.pelririx.android.stats.PelririxStats
import com.pelririx.android.stats.StatsUtils
import com.pelririx.android.stats.ads.AdImpressionProvider
import com.pelririx.android.stats.events.InternalEventKey
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun trackAdImpression(provider: AdImpressionProvider) {
    val isValid = provider.isValid()
    // An invalid provider is still logged with the same parameters, only under the error key.
    val internalEventKey = if (isValid) {
        InternalEventKey.AD_IMPRESSION
    } else {
        InternalEventKey.AD_IMPRESSION_ERROR
    }

    val params = hashMapOf<String, Any?>(
        "ad_platform" to provider.adPlatform,
        "ad_source" to provider.adSource,
        "ad_format" to provider.adFormat.name,
        "ad_unit_name" to provider.adUnitId,
        "value" to provider.value,
        "precision" to provider.precision,
        "currency" to provider.currency,
        "pelririx_source" to "stats_sdk",
        "pelririx_version" to "1.2.1.219-SNAPSHOT"
    )

    val newEvent = StatsUtils.makeEvent(internalEventKey, params)
    StatsUtils.insertEvent(PelririxStats.appContext, newEvent)

    withContext(Dispatchers.Main) {
        AdImpressionDispatch(isValid, provider)()
    }
}
