/*
 * A one-shot task. For a valid impression, it sends each relevant event key with the impression's
 * platform, source, format, unit, value and currency. It then runs AppStatsRequestJob if the SDK
 * is initialised.
 */
package stats.tasks

import android.os.Bundle
import com.pelririx.android.stats.PelririxStats
import com.pelririx.android.stats.StatsUtils
import com.pelririx.android.stats.ads.AdImpressionProvider

/** Reports a valid impression's revenue to the app's analytics, then sends the stored events. */
class AdImpressionDispatch(private val isValid: Boolean, private val provider: AdImpressionProvider) {
    suspend operator fun invoke() {
        if (isValid) {
            // Every key gets an identical, newly built bundle.
            StatsUtils.getRelevantAdImpressionEvents().forEach {
                PelririxStats.sendFirebaseEvent(it.key, Bundle().apply {
                    putString("ad_platform", provider.adPlatform)
                    putString("ad_source", provider.adSource)
                    putString("ad_format", provider.adFormat.name)
                    putString("ad_unit_name", provider.adUnitId)
                    putDouble("value", provider.value)
                    putString("currency", provider.currency)
                })
            }
        }
        // This runs even for an invalid impression, as long as the SDK state is INITIALISED.
        if (PelririxStats.sdkState == SdkState.INITIALISED) AppStatsRequestJob()()
    }
}
