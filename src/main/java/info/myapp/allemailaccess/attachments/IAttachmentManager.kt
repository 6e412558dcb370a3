/*
 * Contract for listing, deleting and renaming stored attachment files, used by the use cases.
 */
package info.myapp.allemailaccess.attachments

import com.daltano.storage.media.MediaFile

interface IAttachmentManager {
    fun getAttachments(): List<MediaFile>
    fun deleteAttachment(file: MediaFile)
    fun renameAttachment(file: MediaFile, name: String)
}
