/*
 * Binds one attachment row and sends its actions to an AttachmentClickListener. A tap on the row
 * opens the file. The more icon opens a popup with rename, share and delete. The menu item ids are
 * the same string resource ids used as titles, so the click handler can match on them. Items that
 * are not an Attachment are ignored.
 */
package info.myapp.allemailaccess.attachments

import android.view.View
import android.widget.ImageView
import android.widget.PopupMenu
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import info.myapp.allemailaccess.R
import info.myapp.allemailaccess.adapter.emailprovider.Attachment
import info.myapp.allemailaccess.adapter.emailprovider.ListItem

class AttachmentsViewHolder(view: View, private val listener: AttachmentClickListener) :
    RecyclerView.ViewHolder(view) {
    private val title: TextView = view.findViewById(R.id.attachment_title)
    private val details: TextView = view.findViewById(R.id.attachment_details)
    private val more: ImageView = view.findViewById(R.id.attachment_more)

    fun onBindView(data: ListItem) {
        // Any other ListItem type returns before binding, leaving the row's views and listeners as
        // they already were.
        if (data !is Attachment) return
        title.text = data.fullName
        // The size and date are formatted with the attachment_details string resource.
        details.text = itemView.context.getString(R.string.attachment_details, data.size, data.date)
        itemView.setOnClickListener { listener.onOpen(data) }
        more.setOnClickListener {
            PopupMenu(it.context, it).apply {
                // Each title's string resource id doubles as the item id, and the order argument
                // fixes rename, share, delete from top to bottom.
                menu.add(0, R.string.attachment_rename, 0, R.string.attachment_rename)
                menu.add(0, R.string.attachment_share, 1, R.string.attachment_share)
                menu.add(0, R.string.delete, 2, R.string.delete)
                setOnMenuItemClickListener { item ->
                    when (item.itemId) {
                        R.string.attachment_rename -> listener.onSave(data)
                        R.string.attachment_share -> listener.onShare(data)
                        else -> listener.onDelete(data)
                    }
                    // Returning true marks the menu click as handled.
                    true
                }
            }.show()
        }
    }
}
