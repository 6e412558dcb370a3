package info.myapp.allemailaccess.presentation.main.viewmodel

/**
 * Starts as Initialising until the consent flow decides the Ready state.
 */
data class MainUiState(val state: State = State.Initialising)
