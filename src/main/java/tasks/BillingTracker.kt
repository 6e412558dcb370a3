/*
 * Chooses an event key from the action and from whether the provider is valid. It stores an event
 * with the order details in either case and sends a Firebase event only for valid ones. It then
 * runs AppStatsRequestJob once the SDK is initialised.
 */
package tasks

import android.os.Bundle
import com.pelririx.android.stats.PelririxStats
import com.pelririx.android.stats.StatsUtils
import com.pelririx.android.stats.billing.BillingAction
import com.pelririx.android.stats.billing.BillingProvider
import com.pelririx.android.stats.events.InternalEventKey
import com.pelririx.android.stats.firebase.FirebaseKey
import stats.tasks.AppStatsRequestJob
import stats.tasks.SdkState

/** Stores a purchase or subscription as a revenue event (or its error event) and reports it. */
class BillingTracker(private val provider: BillingProvider) {
    suspend operator fun invoke() {
        val valid = provider.isValid()
        // Example: a Subscription that fails isValid gives AD_SUBSCRIPTION_ERROR, and a valid
        // Purchase gives AD_PURCHASE. Both whens cover every BillingAction, so a new action stops
        // compilation.
        val key = when (provider.action) {
            BillingAction.Purchase -> if (valid) InternalEventKey.AD_PURCHASE else InternalEventKey.AD_PURCHASE_ERROR
            BillingAction.Subscription -> if (valid) InternalEventKey.AD_SUBSCRIPTION else InternalEventKey.AD_SUBSCRIPTION_ERROR
        }
        val event = StatsUtils.makeEvent(
            key,
            mapOf(
                "product_id" to provider.productId,
                "order_id" to provider.orderId,
                "value" to provider.value,
                "currency" to provider.currency,
                "country" to provider.country
            )
        )
        // The event is stored before anything is sent, so it can still be uploaded later if the
        // SDK is not yet initialised.
        StatsUtils.insertEvent(PelririxStats.appContext, event)
        if (valid) {
            val firebaseKey = when (provider.action) {
                BillingAction.Purchase -> FirebaseKey.InAppPurchase
                BillingAction.Subscription -> FirebaseKey.InAppSubscription
            }
            // Only value and currency go to Firebase; product, order and country stay in the
            // stored event.
            PelririxStats.sendFirebaseEvent(firebaseKey.key, Bundle().apply {
                putDouble("value", provider.value)
                putString("currency", provider.currency)
            })
        }
        if (PelririxStats.sdkState == SdkState.INITIALISED) AppStatsRequestJob()()
    }
}
