/*
 * Holds the home screen's item list, empty until prepare fills it.
 */
package info.myapp.allemailaccess.presentation.home.viewmodel

data class HomeUIState(val emailProviders: List<Any> = emptyList())
