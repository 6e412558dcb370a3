/*
 * Holds an event row's title and time views. They are found by id once at creation and filled by
 * CalendarDayEventAdapter on each bind.
 */
package info.myapp.allemailaccess.calendar.adapter

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import info.myapp.allemailaccess.R

class CalendarDayEventViewHolder(view: View) : RecyclerView.ViewHolder(view){
    var eventTitle: TextView
    var eventTime: TextView

    init {
        this.eventTitle = view.findViewById(R.id.eventTitle)
        this.eventTime = view.findViewById(R.id.eventTime)
    }

}
