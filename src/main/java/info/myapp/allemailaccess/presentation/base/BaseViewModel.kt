package info.myapp.allemailaccess.presentation.base

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch

abstract class BaseViewModel<T>(
    initialUIState: T
): ViewModel() {

    // StateFlow for UI State
    private val _uiState = MutableStateFlow(initialUIState)
    val uiState: StateFlow<T> = _uiState

    // Shared Flow for One-time UI Events (if needed)
    private val _events = MutableSharedFlow<UiEvent>(
        replay = 0,  // No replay for missed events
        extraBufferCapacity = 1 // Ensures emission without suspension
    )
    val events: SharedFlow<UiEvent> = _events

    // Function to update state safely
    protected fun updateUiState(update: (T) -> T) {
        // The update runs in a coroutine, so uiState may not reflect it until after this function
        // returns.
        viewModelScope.launch {
            _uiState.value?.let { _uiState.value = update(it) }
        }
    }

    protected suspend fun sendEvent(event: UiEvent) {
        _events.emit(event)  // Emits the event
        // With replay set to 0 the replay cache is already empty, so this reset changes nothing.
        _events.resetReplayCache()        // Reset right after emission
    }

}
