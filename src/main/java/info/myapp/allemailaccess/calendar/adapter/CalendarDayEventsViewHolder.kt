/*
 * Holds one day row's views: the number, the name, the create-event prompt and a nested
 * RecyclerView for the day's items. All are found by id once so CalendarDayEventsAdapter can fill
 * them on each bind.
 */
package info.myapp.allemailaccess.calendar.adapter

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import info.myapp.allemailaccess.R

class CalendarDayEventsViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    var dayNumber: TextView
    var dayName: TextView
    var createEvent: TextView
    var dayEventsRecycler: RecyclerView

    init {
        this.dayNumber = view.findViewById(R.id.dayNumber)
        this.dayName = view.findViewById(R.id.dayName)
        this.createEvent = view.findViewById(R.id.createEvent)
        this.dayEventsRecycler = view.findViewById(R.id.dayEventsRecycler)
    }
}
