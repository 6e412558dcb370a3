/*
 * Holds the premium type for the upgrade screen; it is null until read.
 */
package info.myapp.allemailaccess.inapppurchase.update

import info.myapp.allemailaccess.buy_ad_free.billing.model.PremiumType

data class UpdateAdFreeViewState(val premiumState: PremiumType? = null)
