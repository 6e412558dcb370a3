/*
 * Returns attachment files exactly as the injected attachment manager lists them, unfiltered.
 */
package info.myapp.allemailaccess.attachments

import com.daltano.storage.media.MediaFile

class GetAttachmentsUseCase(
    private val attachmentManager: IAttachmentManager
) {
    fun getAttachments(): List<MediaFile> {
        return attachmentManager.getAttachments()
    }
}
