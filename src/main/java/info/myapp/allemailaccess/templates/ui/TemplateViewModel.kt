/*
 * Serves the template screen by exposing the template list and passing add, update and delete
 * requests to their use cases on the IO dispatcher. It also reads and writes a flag in shared
 * preferences that records whether the template screen was shown. The template list is fetched
 * once, when the view model is built, and writes suspend the caller until the use case returns.
 */
package info.myapp.allemailaccess.templates.ui

import android.util.Log
import info.myapp.allemailaccess.reminder.screens.base.BaseViewModel
import info.myapp.allemailaccess.reminder.sp.SharedPreferenceHelper
import info.myapp.allemailaccess.templates.data.AddTemplateUseCase
import info.myapp.allemailaccess.templates.data.DeleteTemplateUseCase
import info.myapp.allemailaccess.templates.data.GetTemplatesUseCase
import info.myapp.allemailaccess.templates.data.Template
import info.myapp.allemailaccess.templates.data.UpdateTemplateUseCase
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.withContext

class TemplateViewModel(
    getTemplatesUseCase: GetTemplatesUseCase,
    private val addTemplateUseCase: AddTemplateUseCase,
    private val updateTemplateUseCase: UpdateTemplateUseCase,
    private val deleteTemplateUseCase: DeleteTemplateUseCase,
    private val sharedPreferenceHelper: SharedPreferenceHelper,
    ) : BaseViewModel() {


    companion object {
        val TAG: String? = TemplateViewModel::class.simpleName
    }

    /**
     * Replaces the handler from BaseViewModel so that uncaught coroutine failures are only logged
     * at debug level and not rethrown.
     */
    override val coroutineExceptionHandler: CoroutineExceptionHandler = object : AbstractCoroutineContextElement(
        CoroutineExceptionHandler
    ),CoroutineExceptionHandler {
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            Log.d(TAG," Coroutines Exception: " + exception)
        }
    }

    /**
     * The use case runs once at construction, so every observer of this view model shares the same
     * result object.
     */
    val templateList = getTemplatesUseCase.invoke()

    /**
     * The call switches to IO and returns whatever the use case returns. The same pattern is used
     * for delete and update.
     */
    suspend fun addTemplate(template: Template) = withContext(Dispatchers.IO) {
        addTemplateUseCase.invoke(template)
    }
    suspend fun deleteTemplate(id: Int) = withContext(Dispatchers.IO) {
        deleteTemplateUseCase.invoke(id)
    }

    /**
     * This setter and the getter below share one preference property, so the flag survives
     * restarts.
     */
    fun setTemplateScreenShown(isShown: Boolean) {
        sharedPreferenceHelper.templateScreenShown = isShown
    }

    fun getTemplateScreenShown():Boolean = sharedPreferenceHelper.templateScreenShown

    suspend fun updateTemplate(template: Template) = withContext(Dispatchers.IO) {
        updateTemplateUseCase.invoke(template)
    }

}
