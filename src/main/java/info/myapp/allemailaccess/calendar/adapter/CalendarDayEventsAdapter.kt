/*
 * Lists days as rows, each with a day number, a day name and a today highlight. Below that is
 * either a nested CalendarDayEventAdapter of the day's items or a create-event prompt. Clicking
 * the prompt sends onEventClick a new CalendarEvents built with id -1, empty strings, the row's
 * date in both date slots, 3600000 as the fourth argument and EventType.Event.type. The same
 * callback therefore serves both opening and creating events. updateList swaps the list and
 * rebinds every row.
 */
package info.myapp.allemailaccess.calendar.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import info.myapp.allemailaccess.R
import info.myapp.allemailaccess.calendar.getFormattedDayName
import info.myapp.allemailaccess.calendar.getFormattedDayNumber
import info.myapp.allemailaccess.calendar.isToday
import info.myapp.allemailaccess.calendar.data.model.CalendarEvents
import info.myapp.allemailaccess.calendar.data.model.EventType
import info.myapp.allemailaccess.calendar.ui.CalendarDayEvent
import info.myapp.allemailaccess.calendar.ui.CalendarDayEventType

class CalendarDayEventsAdapter(
    private var calendarDayEvents: List<CalendarDayEvent>,
    private val is24HourFormat: Boolean,
    private val onEventClick: ((CalendarEvents) -> Unit)
) : RecyclerView.Adapter<CalendarDayEventsViewHolder>() {

    override fun getItemCount(): Int {
        return calendarDayEvents.size
    }

    fun updateList(calendarDayEvents: List<CalendarDayEvent>) {
        this.calendarDayEvents = calendarDayEvents
        notifyDataSetChanged()
    }

    interface OnItemClick {
        fun openItemDetails(item: CalendarEvents)
    }

    override fun onBindViewHolder(holder: CalendarDayEventsViewHolder, position: Int) {
        holder.dayNumber.text = calendarDayEvents[position].date.getFormattedDayNumber()
        holder.dayName.text = calendarDayEvents[position].date.getFormattedDayName()
        // Both branches set background and text colour, so a recycled row that was today goes back
        // to test8 with no circle.
        if (calendarDayEvents[position].date.isToday()) {
            holder.dayNumber.background = ContextCompat.getDrawable(holder.itemView.context, R.drawable.circle)
            holder.dayNumber.setTextColor(
                ContextCompat.getColor(
                    holder.itemView.context,
                    R.color.white
                )
            )
        } else {
            holder.dayNumber.background = null
            holder.dayNumber.setTextColor(ContextCompat.getColor(holder.itemView.context, R.color.test8))
        }
        // A non-empty day gets a fresh layout manager and a fresh nested adapter on every bind.
        if (calendarDayEvents[position].events.isNotEmpty()) {
            holder.dayEventsRecycler.visibility = View.VISIBLE
            // The prompt is hidden first, so a recycled row does not keep a prompt from a previous
            // day.
            holder.createEvent.visibility = View.GONE
            holder.dayEventsRecycler.layoutManager =
                LinearLayoutManager(holder.itemView.context)
            holder.dayEventsRecycler.adapter = CalendarDayEventAdapter(
                calendarDayEvents[position].events, is24HourFormat, onEventClick
            )
            // A day whose only item is a WeekSeparator counts as having no events. For example,
            // [WeekSeparator] shows the separator row and the create prompt together.
            if (calendarDayEvents[position].events.size == 1 && calendarDayEvents[position].events[0] is CalendarDayEventType.WeekSeparator) {
                holder.createEvent.visibility = View.VISIBLE
                holder.createEvent.setOnClickListener {
                    onEventClick(
                        CalendarEvents(
                            -1, "", calendarDayEvents[position].date,
                            3600000, calendarDayEvents[position].date,
                            "", EventType.Event.type
                        )
                    )
                }
            }
        } else {
            // An empty list hides the nested RecyclerView completely and shows only the prompt.
            holder.dayEventsRecycler.visibility = View.GONE
            holder.createEvent.visibility = View.VISIBLE
            holder.createEvent.setOnClickListener {
                onEventClick(
                    CalendarEvents(
                        -1, "", calendarDayEvents[position].date,
                        3600000, calendarDayEvents[position].date,
                        "", EventType.Event.type
                    )
                )
            }
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int
    ): CalendarDayEventsViewHolder {
        return CalendarDayEventsViewHolder(
            LayoutInflater.from(parent.context).inflate(R.layout.normal_day_layout, parent, false)
        )
    }

}
