/*
 * Sealed base for purchase list items, each carrying its subscription data.
 */
package info.myapp.allemailaccess.inapppurchase.models.items

import info.myapp.allemailaccess.buy_ad_free.billing.model.SubscriptionData

sealed class AvailableItems(
    val subscriptionData: SubscriptionData
)
