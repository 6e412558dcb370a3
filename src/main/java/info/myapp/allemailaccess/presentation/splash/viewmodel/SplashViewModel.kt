/*
 * Drives the splash screen by moving its UI state from Initialising straight to OpenApplication
 * during construction. The move goes through BaseViewModel's updateUiState, using a copy of the
 * current state.
 */
package info.myapp.allemailaccess.presentation.splash.viewmodel

import info.myapp.allemailaccess.presentation.base.BaseViewModel

class SplashViewModel : BaseViewModel<SplashUIState>(
    initialUIState = SplashUIState()
) {

    init {
        initialize()
    }

    private fun updateToOpenApplication() {
        updateUiState(::toOpenApplicationState)
    }

    private fun toOpenApplicationState(state: SplashUIState) = state.copy(
        state = State.OpenApplication
    )

    private fun initialize() {
        updateToOpenApplication()
    }
}
