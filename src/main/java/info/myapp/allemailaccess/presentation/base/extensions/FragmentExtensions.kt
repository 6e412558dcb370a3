package info.myapp.allemailaccess.presentation.base.extensions

import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch

// Extension function to launch a coroutine and collect a Flow
fun <T> Fragment.observeFlow(
    flow: Flow<T>,
    callback: (T) -> Unit
) {
    // This uses the fragment lifecycleScope rather than the view lifecycle, so collection can
    // outlive the fragment's view.
    lifecycleScope.launch {
        flow.collect { item -> callback(item) }
    }
}
