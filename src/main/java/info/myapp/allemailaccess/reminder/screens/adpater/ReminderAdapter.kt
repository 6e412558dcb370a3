/*
 * Shows reminders in a RecyclerView list, inflating a row layout for each item and giving every
 * row the owner's callback so row taps and confirmed deletes reach it. DiffCallback lets the base
 * list adapter work out the changes between submitted lists: rows are matched by id and redrawn
 * only when the title differs.
 */
package info.myapp.allemailaccess.reminder.screens.adpater

import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.DiffUtil

import info.myapp.allemailaccess.R
import info.myapp.allemailaccess.adapter.BaseListAdapter
import info.myapp.allemailaccess.adapter.viewHolder.BaseAdapterViewHolder
import info.myapp.allemailaccess.reminder.domain.model.EmailReminder

class ReminderAdapter(private val listener: IReminderItemCallback) :
    BaseListAdapter<EmailReminder>(DiffCallback) {

    /**
     * Put in place by the screen that owns the list; itemSelected fires on a row tap, and
     * itemDeleted fires only after the user confirms the delete dialog.
     */
    interface IReminderItemCallback {
        fun itemSelected(reminder: EmailReminder)
        fun itemDeleted(reminder: EmailReminder)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BaseAdapterViewHolder {
        return ReminderViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.recycler_reminder_row, parent, false),
            listener
        )
    }

    object DiffCallback : DiffUtil.ItemCallback<EmailReminder>() {
        override fun areItemsTheSame(oldItem: EmailReminder, newItem: EmailReminder): Boolean {
            return oldItem.id == newItem.id
        }

        override fun areContentsTheSame(oldItem: EmailReminder, newItem: EmailReminder): Boolean {
            // Only the title is compared, so a reminder whose other fields change while its title
            // stays the same counts as unchanged and its row is not rebound.
            return oldItem.title == newItem.title
        }
    }
}
