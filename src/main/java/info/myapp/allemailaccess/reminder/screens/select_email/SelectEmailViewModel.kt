/*
 * Supplies the dialog's provider list by calling GetSelectedProvidersUseCase synchronously and
 * publishing the result in emailProviderLive.
 */
package info.myapp.allemailaccess.reminder.screens.select_email

import android.util.Log
import androidx.lifecycle.MutableLiveData
import info.myapp.allemailaccess.reminder.domain.usecases.GetSelectedProvidersUseCase
import info.myapp.allemailaccess.reminder.screens.base.BaseViewModel
import info.myapp.allemailaccess.utilities.EmailProvider
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler

class SelectEmailViewModel(
    private val getSelectedEmailProvidersUseCase:GetSelectedProvidersUseCase
): BaseViewModel() {

    val TAG:String? = SelectEmailViewModel::class.simpleName
    val emailProviderLive = MutableLiveData<List<EmailProvider>>()

    /**
     * Replaces the handler from BaseViewModel so that coroutine exceptions are logged at debug
     * level under this class's simple name.
     */
    override val coroutineExceptionHandler: CoroutineExceptionHandler = object : AbstractCoroutineContextElement(
        CoroutineExceptionHandler) , CoroutineExceptionHandler{

        override fun handleException(context: CoroutineContext, exception: Throwable) {
            Log.d(TAG, " Coroutines Exception: $exception")
        }
    }

    fun fetchData(){
        // Assigning value directly must happen on the main thread; SelectEmailDialog calls this
        // from onCreate. Active observers then receive the new list.
        emailProviderLive.value = getSelectedEmailProvidersUseCase.invoke()
    }


}
