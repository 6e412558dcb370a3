/*
 * Wraps a row whose root view is the title TextView, and the `as` cast throws if the root is
 * another view type.
 */
package info.myapp.allemailaccess.calendar.adapter

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView

class CalendarEventsViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    var eventTile: TextView

    init {
        this.eventTile = view as TextView
    }
}
