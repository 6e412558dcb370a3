/*
 * Fills a provider list row from a ListItem, picking its label and icon by the item's runtime
 * type, and forwards taps on the row to the listener.
 */
package info.myapp.allemailaccess.adapter.emailprovider

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import info.myapp.allemailaccess.R

class EmailProvidersViewHolder(view: View, private val listener: EmailProvidersClickListener) :
    RecyclerView.ViewHolder(view) {

    /**
     * The title and icon ids come from com.facebook.R; the fields are nullable, so a layout
     * without them skips the text or image.
     */
    private var name: TextView? = view.findViewById(com.facebook.R.id.title)
    private var photo: ImageView? = view.findViewById(com.facebook.R.id.icon)
    private var llitem: LinearLayout? = view.findViewById(R.id.llitem)

    fun onBindView(data: ListItem) {
        // Replaced on every bind, so a recycled row reports the item it currently shows.
        llitem?.setOnClickListener {
            listener.onItemClicked(data)
        }
        // Only EmailItem supplies its own title and icon; the other types use fixed string and
        // drawable resources.
        if (data is EmailItem) {
            name?.text = data.title
            photo?.apply {
                setImageResource(data.icon)
            }
        } else if (data is CallLogItem) {
            name?.setText(R.string.call_logs)
            photo?.apply {
                setImageResource(R.drawable.call_log)
            }
        } else if (data is ContactItem) {
            name?.setText(R.string.contacts)
            photo?.apply {
                setImageResource(R.drawable.contacts)
            }
        } else if (data is EmailProviderScreen) {
            name?.setText(R.string.add_receiver_email_address)
            photo?.apply {
                setImageResource(R.drawable.add)
            }
        } else if (data is EditEmailProviderItem) {
        }
    }
}
