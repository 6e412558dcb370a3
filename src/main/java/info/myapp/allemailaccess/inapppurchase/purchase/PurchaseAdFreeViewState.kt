/*
 * Immutable screen state: an offer list that is null by default, and a trial flag that defaults to
 * false.
 */
package info.myapp.allemailaccess.inapppurchase.purchase

import info.myapp.allemailaccess.inapppurchase.models.items.AvailableItems

data class PurchaseAdFreeViewState(
    val items: List<AvailableItems> ?= null,
    val isEligibleForTrial: Boolean = false
)
