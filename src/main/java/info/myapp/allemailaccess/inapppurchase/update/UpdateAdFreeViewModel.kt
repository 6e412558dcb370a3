/*
 * Keeps the upgrade screen's state in a StateFlow that the activity collects, and fills in the
 * premium type on request from the application's billing client wrapper.
 */
package info.myapp.allemailaccess.inapppurchase.update

import androidx.lifecycle.ViewModel
import info.myapp.allemailaccess.AllEmailAccessApplication
import info.myapp.allemailaccess.buy_ad_free.billing.BillingClientWrapper
import info.myapp.allemailaccess.buy_ad_free.billing.model.PremiumType
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update

class UpdateAdFreeViewModel : ViewModel() {
    private val mutableState: MutableStateFlow<UpdateAdFreeViewState> =
        MutableStateFlow(UpdateAdFreeViewState())
    val state: StateFlow<UpdateAdFreeViewState> = mutableState.asStateFlow()

    private fun updateState(state: UpdateAdFreeViewState) {
        mutableState.update { state }
    }

    private val billingClient: BillingClientWrapper? = AllEmailAccessApplication.getInstance()?.billingClientWrapper

    fun refreshPremiumState() {
        val state = mutableState.value
        // Any null along this chain, including a missing application instance or wrapper, stores a
        // null premium type and overwrites what was there; otherwise the stored string is parsed
        // by PremiumType.fromString.
        val premium = billingClient?.readPremiumData()?.premiumType?.let {
            PremiumType.fromString(it)
        }

        updateState(
            state.copy(
                premiumState = premium
            )
        )
    }

}
