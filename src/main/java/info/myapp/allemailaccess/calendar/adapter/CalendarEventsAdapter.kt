/*
 * Renders a list of CalendarEvents as title-only rows inside a month cell, where CalendarAdapter
 * passes at most three. Each row's click hands its own event to onEventClick.
 */
package info.myapp.allemailaccess.calendar.adapter

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import info.myapp.allemailaccess.R
import info.myapp.allemailaccess.calendar.data.model.CalendarEvents

class CalendarEventsAdapter(
    private var events: List<CalendarEvents>,
    private val onEventClick: ((CalendarEvents) -> Unit)
) : RecyclerView.Adapter<CalendarEventsViewHolder>() {
    override fun getItemCount(): Int {
        return events.size
    }

    override fun onBindViewHolder(holder: CalendarEventsViewHolder, position: Int) {
        // The event is captured at bind time, so the listener sends the event that row showed.
        val calendarEvent = this.events[position]
        holder.eventTile.text = calendarEvent.eventTitle
        holder.itemView.setOnClickListener {
            onEventClick(calendarEvent)
        }
    }

    /**
     * The inflated root must be a TextView, because CalendarEventsViewHolder casts the root
     * directly.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CalendarEventsViewHolder {
        val inflate =
            LayoutInflater.from(parent.context).inflate(R.layout.calendar_day_event, parent, false)
        return CalendarEventsViewHolder(inflate)
    }
}
