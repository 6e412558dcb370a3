/*
 * Base for ViewModels that start coroutines in viewModelScope, so they are cancelled when the
 * ViewModel is cleared.
 */
package info.myapp.allemailaccess.reminder.screens.base

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

import org.koin.core.component.KoinComponent

abstract class BaseViewModel : ViewModel(), KoinComponent {

    /**
     * Each subclass supplies this handler, which gets any uncaught exception from a coroutine
     * started by launchCoroutine instead of letting it crash the app.
     */
    abstract val coroutineExceptionHandler: CoroutineExceptionHandler

    /**
     *  Function to launch coroutine with viewModelScope
     *  @param block suspend function to launch
     * */
    protected fun launchCoroutine(block: suspend CoroutineScope.() -> Unit) =
        viewModelScope.launch(coroutineExceptionHandler) {
            block()
        }
}
