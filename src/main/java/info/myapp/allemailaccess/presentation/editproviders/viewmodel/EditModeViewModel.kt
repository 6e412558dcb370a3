/*
 * Builds the email provider list for an edit screen and publishes it as UI state as soon as the
 * view model is created. The list puts the providers of the given country first and marks each one
 * selected if its id is among the stored ids. On the first edit, the top four entries are also
 * switched on. Saving writes back the ids of the passed items and sets the first-time-completed
 * and edit-mode-shown flags, so later loads skip the forced defaults.
 */
package info.myapp.allemailaccess.presentation.editproviders.viewmodel

import info.myapp.allemailaccess.adapter.emailprovider.EditEmailProviderItem
import info.myapp.allemailaccess.presentation.base.BaseViewModel
import info.myapp.allemailaccess.presentation.editproviders.ui.EditEmailProviderItemTemp
import info.myapp.allemailaccess.reminder.domain.usecases.GetSelectedProviderIndicesUseCase
import info.myapp.allemailaccess.reminder.domain.usecases.IsFirstTimeEditUseCase
import info.myapp.allemailaccess.reminder.domain.usecases.SetEditModeShownUseCase
import info.myapp.allemailaccess.reminder.domain.usecases.SetFirstTimeEditCompletedUseCase
import info.myapp.allemailaccess.reminder.domain.usecases.SetSelectedProviderIndicesUseCase
import info.myapp.allemailaccess.utilities.EmailProvider
import info.myapp.allemailaccess.utilities.ProviderCountry
import info.myapp.allemailaccess.utilities.providers

class EditModeViewModel (
    private val countryCode: String,
    private val getSelectedProviderIndicesUseCase: GetSelectedProviderIndicesUseCase,
    private val setSelectedProviderIndicesUseCase: SetSelectedProviderIndicesUseCase,
    private val isFirstTimeEditUseCase: IsFirstTimeEditUseCase,
    private val setFirstTimeEditCompletedUseCase: SetFirstTimeEditCompletedUseCase,
    private val setEditModeShownUseCase: SetEditModeShownUseCase
) : BaseViewModel<EditModeUIState>(EditModeUIState()) {

    /**
     * Runs on construction, so the state holds the list before any screen reads it.
     */
    init {
        loadProviderItems()
    }

    /**
     * Uppercasing makes the match case-insensitive, so "de" and "DE" both pick Germany.
     */
    private fun getCountryProviders(): List<EmailProvider> {
        // getCountryCode gives a lowercase code; any code not listed keeps the default order.
        val country = when (countryCode.uppercase()) {
            "AU" -> ProviderCountry.AUSTRALIA
            "CN" -> ProviderCountry.CHINA
            "CZ" -> ProviderCountry.CZECH
            "DE" -> ProviderCountry.GERMANY
            "KR" -> ProviderCountry.KOREA
            "NL" -> ProviderCountry.NETHERLANDS
            "PT" -> ProviderCountry.PORTUGAL
            else -> return providers
        }

        // Local providers end up in reverse of their source order: for [A local, B, C local] the
        // steps give [A], [A, B], [C, A, B].
        return providers.toMutableList().apply {
            val iterator = iterator()
            val localProviders = mutableListOf<EmailProvider>()

            while (iterator.hasNext()) {
                val provider = iterator.next()
                if (provider.providerCountry == country) {
                    localProviders.add(0, provider) // Insert local providers at the top
                } else {
                    localProviders.add(provider)
                }
            }
            clear()
            addAll(localProviders)
        }
    }

    private fun loadProviderItems() {
        // Holds provider ids rather than positions, matched against provider.id below.
        val preSelectedIndices = getSelectedProviderIndicesUseCase()
        val uiItems = getCountryProviders().map { provider ->
            EditEmailProviderItemTemp(
                id = provider.id,
                title = provider.title,
                url = provider.url,
                icon = provider.icon,
                isSelected = preSelectedIndices.contains(provider.id)
            )
        }.toMutableList()

        // Needs at least four providers, otherwise the index goes out of bounds; stored selections
        // beyond the first four stay as loaded.
        if (isFirstTimeEditUseCase()) {
            // Select first 4 providers by default on first-time edit
            repeat(4) { index ->
                uiItems[index] = uiItems[index].copy(isSelected = true)
            }
        }

        // Converts to the adapter item type, carrying isRecommended over from the temporary item.
        updateUiState {
            EditModeUIState(
                emailProviders = uiItems.map {
                    EditEmailProviderItem(
                        id = it.id,
                        title = it.title,
                        url = it.url,
                        icon = it.icon,
                        isSelected = it.isSelected,
                        isRecommended = it.isRecommended
                    )
                }
            )
        }
    }

    /**
     * Stores the id of every passed item without checking isSelected, so the caller must pass only
     * the chosen ones.
     */
    fun saveSelectedProviders(selectedProviders: List<EditEmailProviderItem>) {
        setSelectedProviderIndicesUseCase(selectedProviders.map { it.id })
        setFirstTimeEditCompletedUseCase()
        setEditModeShownUseCase()
    }
}
