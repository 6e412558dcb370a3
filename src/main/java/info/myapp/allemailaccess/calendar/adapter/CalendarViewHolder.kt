/*
 * Holds a month-grid cell's views: the day number text, the dots layout for more than three
 * events, and the nested events list. All are found by id once at creation.
 */
package info.myapp.allemailaccess.calendar.adapter

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import info.myapp.allemailaccess.R

class CalendarViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    var dayOfMonthTextView: TextView
    var threeDotsView: LinearLayout
    var eventsListsView: RecyclerView

    init {
        this.dayOfMonthTextView = view.findViewById(R.id.dayOfMonthTextView)
        this.threeDotsView = view.findViewById(R.id.threeDotsView)
        this.eventsListsView = view.findViewById(R.id.eventsListsView)
    }
}
