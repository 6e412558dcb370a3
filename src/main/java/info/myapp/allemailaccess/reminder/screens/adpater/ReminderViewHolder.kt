/*
 * Binds one reminder row. It looks up the title, delete icon and row container once when built,
 * and on each bind it sets the title and installs click listeners that report to the adapter's
 * callback. A tap on the delete icon opens a confirmation dialog, and only its positive button
 * calls itemDeleted, while a tap on the row calls itemSelected directly.
 */
package info.myapp.allemailaccess.reminder.screens.adpater

import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.constraintlayout.widget.ConstraintLayout

import info.myapp.allemailaccess.R

import info.myapp.allemailaccess.adapter.viewHolder.BaseAdapterViewHolder
import info.myapp.allemailaccess.reminder.domain.model.EmailReminder

class ReminderViewHolder(view: View, val listener: ReminderAdapter.IReminderItemCallback) :
    BaseAdapterViewHolder(view) {

    /**
     * Nullable with safe calls below, so a layout lacking one of these ids just skips that part of
     * binding.
     */
    var titleTextView: TextView? = null
    var deleteIcon: ImageView? = null
    var reminderView: ConstraintLayout? = null

    init {
        titleTextView = view.findViewById(R.id.title)
        deleteIcon = view.findViewById(R.id.delete_icon)
        reminderView = view.findViewById(R.id.reminder_row)
    }

    override fun onBindView(position: Int, itemData: Any?) {
        // Any other item type leaves the row as it was, including listeners from an earlier bind.
        if (itemData is EmailReminder) {
            titleTextView?.text = itemData.title
            // Listeners are replaced on every bind so they capture the current itemData; a
            // recycled row never reports the reminder it showed before.
            deleteIcon?.setOnClickListener {
                val context = it.context
                AlertDialog.Builder(context, R.style.MyAlertDialogStyle)
                    .setTitle(context.getString(R.string.dialog_messnage_title))
                    .setMessage(context.getString(R.string.dialog_already_delete))
                    .setNegativeButton(context.getString(R.string.dialog_negative_button), null)
                    .setPositiveButton(context.getString(R.string.dialog_positive_button)) { _, _ ->
                        listener.itemDeleted(itemData)
                    }
                    .show()
            }

            reminderView?.setOnClickListener {
                listener.itemSelected(itemData)
            }
        }
    }
}
