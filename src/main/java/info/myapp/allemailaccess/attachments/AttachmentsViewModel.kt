/*
 * Holds the attachment list in a state flow and deletes with an undo window. deleteAttachment
 * hides the item, remembers it in selectedAttachment, waits six seconds, then deletes its file and
 * reloads. A new deletion cancels the previous job and first deletes the remembered file.
 * cancelDeletion stops the job and reloads, and handleOnBackPressed deletes any pending file.
 */
package info.myapp.allemailaccess.attachments

import android.util.Log
import androidx.lifecycle.viewModelScope
import info.myapp.allemailaccess.adapter.emailprovider.Attachment
import info.myapp.allemailaccess.reminder.screens.base.BaseViewModel
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext

class AttachmentsViewModel(
    private val getAttachmentsUseCase: GetAttachmentsUseCase,
    private val renameAttachmentUseCase: RenameAttachmentUseCase,
    private val deleteAttachmentUseCase: DeleteAttachmentUseCase
): BaseViewModel() {

    /**
     * Current delete-with-undo job; replaced by each deleteAttachment call and cancelled by
     * cancelDeletion.
     */
    private var deleteJob: Job? = null
    companion object {
        private val tag = AttachmentsViewModel::class.simpleName
    }
    /**
     * Attachment hidden from the list whose file is not yet deleted; null when nothing is pending.
     */
    private var selectedAttachment: Attachment? = null

    private val uiState: MutableStateFlow<AttachmentUIState> =
        MutableStateFlow(AttachmentUIState(emptyList()))

    private val exceptionHandler: CoroutineExceptionHandler = object : CoroutineExceptionHandler, AbstractCoroutineContextElement(
        CoroutineExceptionHandler) {
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            Log.d(tag, " Coroutines Exception: $exception")
        }

    }

    override val coroutineExceptionHandler: CoroutineExceptionHandler
        get() = exceptionHandler

    fun deleteAttachment(attachment: Attachment) {
        // Cancelling during the delay leaves the earlier file on disk, which the new job then
        // deletes below.
        deleteJob?.cancel()
        deleteJob = viewModelScope.launch {
            // Finish a still pending deletion before starting a new one
            withContext(Dispatchers.IO) {
                selectedAttachment?.file?.let {
                    deleteAttachmentUseCase.delete(it)
                }
            }
            val attachments = uiState.value.attachments.toMutableList()
            val index = attachments.indexOfFirst { it.id == attachment.id }
            // An id not in the list clears the pending attachment and stops there.
            if (index == -1) {
                selectedAttachment = null
                return@launch
            }
            selectedAttachment = attachments[index]
            attachments.removeAt(index)
            // The item vanishes from the UI while its file still exists.
            uiState.value = uiState.value.copy(attachments)
            // Give the user time to undo before the file is deleted
            delay(6000)
            withContext(Dispatchers.IO) {
                deleteAttachmentUseCase.delete(attachment.file)
                reloadAttachments()
            }
            // Cleared so a later deletion or back press does not delete the same file again.
            selectedAttachment = null
        }
    }

    fun getUiStateFlow(): Flow<AttachmentUIState> = uiState

    fun handleOnBackPressed() {
        viewModelScope.launch(Dispatchers.IO) {
            selectedAttachment?.file?.let {
                deleteAttachmentUseCase.delete(it)
            }
        }
    }

    fun reloadAttachments() {
        viewModelScope.launch(Dispatchers.IO) {
            val attachments = getAttachmentsUseCase.getAttachments().map {
                Attachment(it)
            }
            uiState.value = uiState.value.copy(attachments)
        }
    }

    fun renameAttachment(attachment: Attachment, name: String) {
        // A blank name causes no rename and no reload.
        if(name.isBlank()) return
        renameAttachmentUseCase.rename(attachment.file, name)
        reloadAttachments()

    }

    fun cancelDeletion() {
        deleteJob?.cancel()
        selectedAttachment = null
        // Reloading from storage brings the hidden item back if its file was not deleted yet.
        reloadAttachments()
    }
}
