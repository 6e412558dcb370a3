/*
 * Main screen states: Initialising, then Ready carrying the ad and menu flags.
 */
package info.myapp.allemailaccess.presentation.main.viewmodel

sealed interface State {
    object Initialising : State
    data class Ready(
        val allowPersonalisedAds: Boolean,
        val showCMPOptionInMenu: Boolean,
    ) : State
}
