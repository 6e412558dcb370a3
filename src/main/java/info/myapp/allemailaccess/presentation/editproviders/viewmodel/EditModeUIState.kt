/*
 * Immutable snapshot of the provider list shown on the edit screen.
 */
package info.myapp.allemailaccess.presentation.editproviders.viewmodel

import info.myapp.allemailaccess.adapter.emailprovider.EditEmailProviderItem

data class EditModeUIState(
    val emailProviders: List<EditEmailProviderItem> = emptyList()
)
