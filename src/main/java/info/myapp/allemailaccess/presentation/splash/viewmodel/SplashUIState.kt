/*
 * Holds the splash screen's current State, which starts as Initialising.
 */
package info.myapp.allemailaccess.presentation.splash.viewmodel

data class SplashUIState(
    val state: State = State.Initialising
)
