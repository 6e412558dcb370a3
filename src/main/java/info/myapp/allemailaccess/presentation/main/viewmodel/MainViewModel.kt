/*
 * Works out whether the main screen may show personalised ads and whether the consent option
 * appears in the menu, then publishes both as a Ready state. When the view model is created, it
 * checks off the main thread whether the consent flow can be skipped. refresh repeats that check,
 * and markConsentNotRequired forces the answer to true.
 */
package info.myapp.allemailaccess.presentation.main.viewmodel

import androidx.lifecycle.viewModelScope
import info.myapp.allemailaccess.domain.repositories.cmp.usecases.IsUserInCMPCountry
import info.myapp.allemailaccess.presentation.base.BaseViewModel
import info.myapp.allemailaccess.presentation.base.cmp.usecases.PrepareMainScreenForCmpState
import info.myapp.allemailaccess.presentation.base.cmp.usecases.ShouldAllowPersonalisedAdsUseCase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

internal class MainViewModel(
    private val isInternetAvailable: Boolean,
    private val shouldShowOptin: Boolean,
    private val personalisedAdsUseCase: ShouldAllowPersonalisedAdsUseCase,
    private val isUserInCMPCountry: IsUserInCMPCountry,
    private val prepareMainScreenForCmpState: PrepareMainScreenForCmpState
) : BaseViewModel<MainUiState>(MainUiState()) {

    init {
        prepareScreen()
    }

    private fun prepareScreen() {
        viewModelScope.launch(Dispatchers.Default) {
            // When the opt-in is to be shown, no Ready state is produced here; one comes only from
            // refresh or markConsentNotRequired.
            if (!shouldShowOptin) setConsentState(
                prepareMainScreenForCmpState.shouldSkipCmpFlow(isInternetAvailable)
            )
        }
    }

    private fun setConsentState(consentIsNotRequired: Boolean) {
        viewModelScope.launch {
            // A skipped or not-required consent allows personalised ads outright; otherwise the
            // use case decides.
            val allowPersonalisedAds = consentIsNotRequired || personalisedAdsUseCase.shouldAllowPersonalisedAds()
            updateUiState { state -> state.buildReadyState(allowPersonalisedAds) }
        }
    }

    private fun MainUiState.buildReadyState(
        allowPersonalisedAds: Boolean
    ): MainUiState = copy(
        state = State.Ready(
            allowPersonalisedAds = allowPersonalisedAds,
            showCMPOptionInMenu = isUserInCMPCountry.get()
        )
    )

    fun refresh() {
        val skip = prepareMainScreenForCmpState.shouldSkipCmpFlow(isInternetAvailable)
        setConsentState(skip)
    }

    fun markConsentNotRequired() = setConsentState(consentIsNotRequired = true)
}
