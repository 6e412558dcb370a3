/*
 * Immutable snapshot of the attachments list the screen renders.
 */
package info.myapp.allemailaccess.attachments

import info.myapp.allemailaccess.adapter.emailprovider.Attachment

data class AttachmentUIState(val attachments: List<Attachment>)
