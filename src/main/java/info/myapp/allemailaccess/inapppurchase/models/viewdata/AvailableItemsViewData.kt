/*
 * Holds one in-app product's price as text that is already formatted for display.
 */
package info.myapp.allemailaccess.inapppurchase.models.viewdata

data class AvailableItemsViewData(val formattedPrice: String)
