/*
 * Receives the four actions a user can take on an attachment row: open, delete, save and share.
 */
package info.myapp.allemailaccess.attachments

import info.myapp.allemailaccess.adapter.emailprovider.Attachment

interface AttachmentClickListener {
    fun onOpen(data: Attachment)
    fun onDelete(data: Attachment)
    fun onSave(data: Attachment)
    fun onShare(data: Attachment)
}
