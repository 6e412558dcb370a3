/*
 * Closed set of splash phases, so a when over State needs no else branch.
 */
package info.myapp.allemailaccess.presentation.splash.viewmodel

sealed interface State {
    object Initialising : State
    object OpenApplication : State
}
