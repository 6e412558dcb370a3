package info.myapp.allemailaccess.presentation.base.extensions

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch

// Extension function to launch a coroutine and collect a Flow
fun <T> AppCompatActivity.observeFlow(
    flow: Flow<T>,
    callback: (T) -> Unit
) {
    // The collection is tied to the activity lifecycleScope, so it is cancelled on destroy but
    // keeps running while the activity is stopped.
    lifecycleScope.launch {
        flow.collect { item ->
            callback(item)
        }
    }
}
