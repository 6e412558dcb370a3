/*
 * Holds the separator row's text view, looked up by id once when the holder is created.
 */
package info.myapp.allemailaccess.calendar.adapter

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import info.myapp.allemailaccess.R

class CalendarDayEventDateViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    var eventDateSeparator: TextView
    init {
        this.eventDateSeparator = view.findViewById(R.id.eventDateSeparator)
    }
}
