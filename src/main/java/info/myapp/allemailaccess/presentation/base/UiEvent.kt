package info.myapp.allemailaccess.presentation.base

/**
 * UI events sent through BaseViewModel.sendEvent implement this type.
 */
interface UiEvent {
    // Marker interface for UI events
}
