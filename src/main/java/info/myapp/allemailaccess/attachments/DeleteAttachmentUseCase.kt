/*
 * Deletes one attachment file by handing it to the injected attachment manager.
 */
package info.myapp.allemailaccess.attachments

import com.daltano.storage.media.MediaFile

class DeleteAttachmentUseCase(
    private val attachmentManager: IAttachmentManager
) {
    fun delete(file: MediaFile) {
        attachmentManager.deleteAttachment(file)
    }
}
