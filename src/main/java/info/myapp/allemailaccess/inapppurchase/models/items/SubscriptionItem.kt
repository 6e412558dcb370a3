/*
 * Wraps one subscription's billing data as a list item and turns it into view data that holds only
 * the formatted price.
 */
package info.myapp.allemailaccess.inapppurchase.models.items

import info.myapp.allemailaccess.buy_ad_free.billing.model.SubscriptionData
import info.myapp.allemailaccess.inapppurchase.models.viewdata.AvailableItemsViewData

class SubscriptionItem(subscriptionData: SubscriptionData) :
    AvailableItems(subscriptionData) {

    fun toViewData() : AvailableItemsViewData {
        return AvailableItemsViewData(subscriptionData.formattedPrice)
    }
}
