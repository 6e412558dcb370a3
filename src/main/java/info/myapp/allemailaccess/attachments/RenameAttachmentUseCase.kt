/*
 * Renames an attachment file by passing it and the new name to the manager unchanged.
 */
package info.myapp.allemailaccess.attachments

import com.daltano.storage.media.MediaFile

class RenameAttachmentUseCase(
    private val attachmentManager: IAttachmentManager
) {
    fun rename(file: MediaFile, name: String) {
        attachmentManager.renameAttachment(file, name)
    }
}
