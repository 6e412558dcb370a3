/*
 * Holds the subscription offers for the ad-free purchase screen and starts purchases through a
 * billing wrapper. The wrapper comes from the application singleton at construction and may be
 * null. Construction loads the offers once and publishes them as a StateFlow. purchase passes the
 * billing result to a handler that maps success and error to the caller's callbacks.
 */
package info.myapp.allemailaccess.inapppurchase.purchase

import android.app.Activity
import androidx.lifecycle.ViewModel
import com.android.billingclient.api.ProductDetails
import info.myapp.allemailaccess.AllEmailAccessApplication
import info.myapp.allemailaccess.buy_ad_free.billing.BillingClientWrapper
import info.myapp.allemailaccess.buy_ad_free.billing.model.BillingResponse
import info.myapp.allemailaccess.buy_ad_free.billing.model.FlowCanceled
import info.myapp.allemailaccess.buy_ad_free.billing.model.FlowError
import info.myapp.allemailaccess.buy_ad_free.billing.model.FlowSuccess
import info.myapp.allemailaccess.buy_ad_free.billing.model.SubscriptionData
import info.myapp.allemailaccess.inapppurchase.models.items.SubscriptionItem
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

class PurchaseAdFreeViewModel : ViewModel() {

    private val mutableState = MutableStateFlow(PurchaseAdFreeViewState())
    val state: StateFlow<PurchaseAdFreeViewState> = mutableState.asStateFlow()

    /**
     * This is null when the application instance is missing, and every billing call is then
     * skipped.
     */
    private val billingClient: BillingClientWrapper? = AllEmailAccessApplication.getInstance()?.billingClientWrapper

    init {
        loadSubscriptions()
    }

    fun loadSubscriptions() {
        val items = mutableListOf<SubscriptionItem>()
        // A missing client gives an empty list, so the state still gets a non-null, empty items
        // list.
        val subscriptions: List<SubscriptionData> = billingClient?.getSubscriptions() ?: emptyList()

        subscriptions.forEach { subscriptionData ->
            items.add(SubscriptionItem(subscriptionData))
        }

        // Copies the current state, so isEligibleForTrial is kept and only items changes.
        updateState(mutableState.value.copy(items = items))
    }

    private fun updateState(state: PurchaseAdFreeViewState) {
        mutableState.update {
            state
        }
    }

    fun purchase(
        activity: Activity,
        data: ProductDetails,
        offerToken: String,
        onPurchaseSuccess: () -> Unit,
        onPurchaseFailed: () -> Unit
    ) {

        // With no client nothing launches, and neither callback is ever called.
        billingClient?.launchBillingFlow(activity, data, offerToken) { result ->
            handlePurchaseResult(onPurchaseSuccess, onPurchaseFailed, result)
        }
    }

    private fun handlePurchaseResult(
        onPurchaseSuccess: () -> Unit,
        onPurchaseFailed: () -> Unit,
        result: BillingResponse
    ) {
        // A cancelled flow calls neither callback.
        when (result) {
            is FlowSuccess -> {
                onPurchaseSuccess()
            }
            is FlowError -> {
                onPurchaseFailed()
            }
            is FlowCanceled -> {
                // Nothing to do when the user cancels.
            }
        }
    }
}
