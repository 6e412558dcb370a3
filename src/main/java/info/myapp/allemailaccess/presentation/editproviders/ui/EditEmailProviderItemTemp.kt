package info.myapp.allemailaccess.presentation.editproviders.ui

import info.myapp.allemailaccess.adapter.emailprovider.EditEmailProviderItem

/**
 * A provider row while the edit screen's list is being built: the edit screen's own
 * EditEmailProviderItem, under the name the view model uses.
 */
typealias EditEmailProviderItemTemp = EditEmailProviderItem
