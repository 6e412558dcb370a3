/*
 * Binds each CalendarDay to one cell of a month grid. Each cell shows the day number, coloured by
 * whether the day belongs to the shown month, and gets a circle background when it is today. A
 * small nested list shows up to three of the day's events, with a dots view when there are more.
 * Tapping the cell calls onDayClick, and tapping an event calls onEventClick through
 * CalendarEventsAdapter. updateList swaps the whole list.
 */
package info.myapp.allemailaccess.calendar.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import info.myapp.allemailaccess.R
import info.myapp.allemailaccess.calendar.getFormattedDayNumber
import info.myapp.allemailaccess.calendar.isToday
import info.myapp.allemailaccess.calendar.data.model.CalendarDay
import info.myapp.allemailaccess.calendar.data.model.CalendarEvents

class CalendarAdapter(
    private var calendarDays: List<CalendarDay>,
    private val onEventClick: ((CalendarEvents) -> Unit),
    private val onDayClick: (CalendarDay) -> Unit
) : RecyclerView.Adapter<CalendarViewHolder>() {
    override fun getItemCount(): Int {
        return calendarDays.size
    }

    /**
     * Replaces the backing list and uses notifyDataSetChanged, so every visible cell is rebound
     * with no per-item diffing.
     */
    fun updateList(calendarDays: List<CalendarDay>) {
        this.calendarDays = calendarDays
        notifyDataSetChanged()
    }


    override fun onBindViewHolder(holder: CalendarViewHolder, position: Int) {
        holder.dayOfMonthTextView.text = calendarDays[position].date.getFormattedDayNumber()
        if (calendarDays[position].isSelectedMonth) {
            holder.dayOfMonthTextView.setTextColor(
                ContextCompat.getColor(
                    holder.itemView.context,
                    R.color.test10
                )
            )
        } else {
            holder.dayOfMonthTextView.setTextColor(
                ContextCompat.getColor(
                    holder.itemView.context,
                    R.color.test14
                )
            )
        }
        // This check runs after the month colour is set, so today's white text overrides either
        // month colour. The background is cleared in the else branch because holders are recycled,
        // and a reused cell would otherwise keep the circle.
        if (calendarDays[position].date.isToday()) {
            holder.dayOfMonthTextView.background = ContextCompat.getDrawable(holder.itemView.context, R.drawable.circle)
            holder.dayOfMonthTextView.setTextColor(
                ContextCompat.getColor(
                    holder.itemView.context,
                    R.color.white
                )
            )
        }
        else {
            holder.dayOfMonthTextView.background = null
        }
        // INVISIBLE keeps the list's layout space, so cells with and without events keep the same
        // height. The dots view is hidden in both empty and short cases.
        if (calendarDays[position].events.isEmpty()) {
            holder.threeDotsView.visibility = View.GONE
            holder.eventsListsView.visibility = View.INVISIBLE
        } else {
            holder.eventsListsView.visibility = View.VISIBLE
            holder.eventsListsView.layoutManager = LinearLayoutManager(holder.itemView.context)
            // The dots view appears only above three events. For five events the dots show and
            // take(3) passes the first three to the nested list.
            if (calendarDays[position].events.size > 3) {
                holder.threeDotsView.visibility = View.VISIBLE
            } else {
                holder.threeDotsView.visibility = View.GONE
            }
            holder.eventsListsView.adapter =
                CalendarEventsAdapter(calendarDays[position].events.take(3), onEventClick)
        }
        // The listener uses the position captured at bind and reads calendarDays when the tap
        // happens.
        holder.itemView.setOnClickListener {
            onDayClick(this.calendarDays[position])
        }

    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): CalendarViewHolder {
        val inflate = LayoutInflater.from(parent.context)
            .inflate(R.layout.calendar_day_layout, parent, false)
        return CalendarViewHolder(inflate)
    }
}
