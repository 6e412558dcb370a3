/*
 * Builds and stores a purchase-update event from a JSON purchase request. If the SDK is
 * initialised, it then sends a stats request on the main dispatcher.
 */
package stats.tasks

import app.net.JsonBuilder
import com.pelririx.android.stats.PelririxStats
import com.pelririx.android.stats.StatsUtils
import com.pelririx.android.stats.events.InternalEventKey
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class PurchaseUpdateTracker(
    private val purchaseRequest: JsonBuilder
) {
    suspend operator fun invoke() {
        // The event carries the billing SDK version, the stored billing country code and the
        // purchase JSON; the country code is empty when the preference is missing or null.
        val event = StatsUtils.makeEvent(
            InternalEventKey.PURCHASE_UPDATE,
            mapOf(
                "billing-sdk" to StatsUtils.BILLING_SDK_VERSION,
                "gp-country" to StatsUtils.prefs(PelririxStats.appContext).sharedPreferences
                    .getString("user_billing_country_code", "").orEmpty(),
                "purchase-update" to purchaseRequest
            )
        )
        StatsUtils.insertEvent(
            PelririxStats.appContext,
            event
        )
        // An uninitialised SDK leaves the event only stored.
        if (PelririxStats.sdkState == SdkState.INITIALISED) {
            withContext(Dispatchers.Main) {
                AppStatsRequestJob()()
            }
        }
    }
}
