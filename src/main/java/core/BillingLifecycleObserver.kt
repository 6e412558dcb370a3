/*
 * Connects the billing purchase tracker each time the app's lifecycle owner reaches the started
 * state.
 */
package core

import android.content.Context
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import billing.PurchaseTracker

/** While the app is in the foreground the billing client is connected and reports new purchases. */
class BillingLifecycleObserver(private val context: Context) : DefaultLifecycleObserver {
    override fun onStart(owner: LifecycleOwner) {
        // This runs on every onStart, so connect is called again on each return to the foreground.
        PurchaseTracker.connect(context, true)
    }
}
