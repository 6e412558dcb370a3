/*
 * Passed in when the billing client connects. When the connection comes up with OK and the
 * listener was built with fetchOnConnect, it asks PurchaseTracker for the billing config and then
 * for the purchases, if they are due.
 */
package billing

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingResult
import com.pelririx.android.stats.logging.logd

/** Once connected to the store, reads the billing country and, if due, the purchases. */
internal class BillingConnectionListener(private val fetchOnConnect: Boolean) : BillingClientStateListener {
    override fun onBillingSetupFinished(billingResult: BillingResult) {
        logd { "onBillingSetupFinished: ${billingResult.responseCode}" }
        // A failed setup, or a listener built with fetchOnConnect false, only logs the response
        // code.
        if (fetchOnConnect && billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
            PurchaseTracker.fetchBillingConfig(PurchaseTracker.billingClient)
            PurchaseTracker.fetchPurchasesIfDue()
        }
    }

    /**
     * A lost connection is only logged; nothing here reconnects.
     */
    override fun onBillingServiceDisconnected() {
        logd { "onBillingServiceDisconnected" }
    }
}
