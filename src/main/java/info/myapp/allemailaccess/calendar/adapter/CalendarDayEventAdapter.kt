/*
 * Shows one day's mixed list of CalendarDayEventType items. Event items become title-and-time
 * rows, and any other item becomes a separator row with a title. getItemViewType maps each item to
 * EVENT or WEEK_SEPARATOR, and onCreateViewHolder inflates the matching layout. onBindViewHolder
 * checks the holder class and safely casts the item before filling the views. Clicking an event
 * row passes its CalendarEvents to onEventClick.
 */
package info.myapp.allemailaccess.calendar.adapter

import android.annotation.SuppressLint
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import info.myapp.allemailaccess.R
import info.myapp.allemailaccess.calendar.formattedTime
import info.myapp.allemailaccess.calendar.data.model.CalendarEvents
import info.myapp.allemailaccess.calendar.ui.CalendarDayEventType

class CalendarDayEventAdapter(
    private val items: List<CalendarDayEventType>,
    private val is24HourFormat: Boolean,
    private val onEventClick: ((CalendarEvents) -> Unit)
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * These are the view type ids. Every item that is not an Event maps to WEEK_SEPARATOR and so
     * to the separator layout.
     */
    companion object {
        const val EVENT = 0
        const val WEEK_SEPARATOR = 1
    }
    override fun getItemCount(): Int {
        return this.items.size
    }

    override fun getItemViewType(position: Int): Int {
        return if (this.items[position] is CalendarDayEventType.Event) {
            EVENT
        } else {
            WEEK_SEPARATOR
        }
    }


    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is CalendarDayEventViewHolder) {
            // as? gives null when the item is not an Event, and then the row is left as it was.
            val event = items[position] as? CalendarDayEventType.Event
            if (event != null) {
                holder.eventTitle.text = event.event.eventTitle
                // The end time is eventStartTime plus eventDuration. Both ends are passed through
                // formattedTime, which uses 24-hour or 12-hour style per is24HourFormat, and are
                // joined as "start - end".
                holder.eventTime.text =
                    "${event.event.eventStartTime.formattedTime(is24HourFormat)} - ${(event.event.eventStartTime + event.event.eventDuration).formattedTime(is24HourFormat)}"
                holder.itemView.setOnClickListener {
                    onEventClick(event.event)
                }
            }
        } else {
            if (holder is CalendarDayEventDateViewHolder) {
                val weekSeparator = items[position] as? CalendarDayEventType.WeekSeparator
                if (weekSeparator != null) {
                    holder.eventDateSeparator.text = weekSeparator.title
                }

            }
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): RecyclerView.ViewHolder {
        // Only EVENT gets the event row layout, and any other view type gets the separator layout.
        return if (viewType == EVENT) {
            val viewHolder = CalendarDayEventViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.day_calendar_event, parent, false)
            )
            viewHolder
        } else {
            CalendarDayEventDateViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.day_calendar_separator, parent, false)
            )
        }
    }

}
