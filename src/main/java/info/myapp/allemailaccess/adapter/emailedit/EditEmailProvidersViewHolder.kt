/*
 * Binds one provider row: its title, its icon and a checkbox whose state the adapter supplies. The
 * checkbox itself is not clickable, so only a tap on the whole row toggles it and reports the new
 * state to the listener.
 */
package info.myapp.allemailaccess.adapter.emailedit

import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.facebook.R

import info.myapp.allemailaccess.adapter.emailprovider.EditEmailProviderItem
import info.myapp.allemailaccess.adapter.emailprovider.ListItem

class EditEmailProvidersViewHolder(view: View, private val listener: EditEmailClickListener) :
    RecyclerView.ViewHolder(view) {
    var name: TextView = view.findViewById(R.id.title)
    var photo: ImageView = view.findViewById(R.id.icon)
    var checkBox: CheckBox = view.findViewById(R.id.checkbox)
    var llitem: LinearLayout = view.findViewById(info.myapp.allemailaccess.R.id.llitem)

    fun onBindView(data: ListItem, isSelected: Boolean) {
        // Other item types leave the row unchanged.
        if (data is EditEmailProviderItem) {
            name.text = data.title
            checkBox.contentDescription = "Provider: ${data.title}"
            photo.setImageResource(data.icon)
            checkBox.isClickable = false
            checkBox.isChecked = isSelected
            // Set on every bind so a recycled row reports the item it now shows.
            llitem.setOnClickListener {
                checkBox.isChecked = !checkBox.isChecked
                listener.onEmailProviderChecked(data, checkBox.isChecked)
            }
        }
    }
}
