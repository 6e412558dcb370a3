/*
 * Builds the home screen's item list and publishes it as UI state. The list holds a fixed call-log
 * entry and a contact entry, then one entry for each selected email provider. When no provider is
 * selected, an add-providers prompt is placed first instead.
 */
package info.myapp.allemailaccess.presentation.home.viewmodel

import info.myapp.allemailaccess.adapter.emailprovider.CallLogItem
import info.myapp.allemailaccess.adapter.emailprovider.ContactItem
import info.myapp.allemailaccess.adapter.emailprovider.EmailItem
import info.myapp.allemailaccess.adapter.emailprovider.EmailProviderScreen
import info.myapp.allemailaccess.presentation.base.BaseViewModel
import info.myapp.allemailaccess.reminder.domain.usecases.GetSelectedProvidersUseCase
import info.myapp.allemailaccess.utilities.EmailProvider

class HomeViewModel(
    private val selectedProvidersUseCase: GetSelectedProvidersUseCase
) : BaseViewModel<HomeUIState>(HomeUIState()) {

    fun prepare() {
        val list: MutableList<Any> = mutableListOf()

        list.add(CallLogItem("CallLog"))
        list.add(ContactItem("Contact"))

        val providers = selectedProvidersUseCase()
        // Index 0 puts the prompt ahead of the fixed entries, so an empty selection yields
        // [prompt, CallLog, Contact].
        if (providers.isEmpty()) list.add(0, EmailProviderScreen("+ Add email providers"))
        // Providers appear in ascending id order, whatever order the use case returns them in.
        providers.sortedBy { it.id }.forEach {
            list.add(EmailItem(it.id, it.title, it.url, it.icon))
        }
        updateUiState { state -> state.withEmailProviders(list) }
    }

    private fun HomeUIState.withEmailProviders(providers: List<Any>): HomeUIState =
        copy(emailProviders = providers)
}
