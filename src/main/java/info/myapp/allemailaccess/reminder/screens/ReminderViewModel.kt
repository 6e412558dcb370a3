/*
 * Exposes the reminder list as a flow and deletes single reminders off the main thread. Any
 * failure in a deletion coroutine is only logged, so it does not crash the app.
 */
package info.myapp.allemailaccess.reminder.screens

import android.util.Log
import androidx.lifecycle.viewModelScope
import info.myapp.allemailaccess.reminder.domain.model.EmailReminder
import info.myapp.allemailaccess.reminder.domain.usecases.DeleteReminderUseCase
import info.myapp.allemailaccess.reminder.domain.usecases.GetAllRemindersUseCase
import info.myapp.allemailaccess.reminder.screens.base.BaseViewModel
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.launch
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

class ReminderViewModel(
    private val getRemindersUseCase: GetAllRemindersUseCase,
    private val deleteReminderUseCase: DeleteReminderUseCase,
) : BaseViewModel() {

    private val TAG = ReminderViewModel::class.simpleName
    /**
     * The use case is called once, at construction. Every collector observes this same flow for
     * the ViewModel's lifetime.
     */
    val reminders: Flow<List<EmailReminder>> = getRemindersUseCase()

    override val coroutineExceptionHandler: CoroutineExceptionHandler = object : CoroutineExceptionHandler,
        AbstractCoroutineContextElement(CoroutineExceptionHandler) {
        // Only logs at debug level. A failed deletion is swallowed and the UI gets no error
        // signal.
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            Log.d(TAG, " Coroutines Exception: $exception")
        }
    }

    fun deleteReminder(reminder: EmailReminder) {
        // Runs on the IO dispatcher inside viewModelScope, so clearing the ViewModel cancels an
        // unfinished deletion. The attached handler receives anything the use case throws.
        viewModelScope.launch(Dispatchers.IO + coroutineExceptionHandler) {
            deleteReminderUseCase(reminder = reminder)
        }
    }
}
