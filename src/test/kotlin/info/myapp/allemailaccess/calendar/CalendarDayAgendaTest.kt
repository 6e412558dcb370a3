package info.myapp.allemailaccess.calendar

import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import info.myapp.allemailaccess.R
import info.myapp.allemailaccess.calendar.adapter.CalendarDayEventViewHolder
import info.myapp.allemailaccess.calendar.adapter.CalendarDayEventsViewHolder
import info.myapp.allemailaccess.calendar.adapter.CalendarViewHolder
import info.myapp.allemailaccess.calendar.data.model.CalendarEvents
import info.myapp.allemailaccess.calendar.ui.CalendarDayEventsFragment
import info.myapp.allemailaccess.calendar.ui.CalendarEventDetailsActivity
import info.myapp.allemailaccess.calendar.ui.CalendarFragment
import info.myapp.allemailaccess.calendar.ui.CalendarPagerFragment
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class CalendarDayAgendaTest {
    @Suppress("UNCHECKED_CAST")
    private fun <H : RecyclerView.ViewHolder> bound(list: RecyclerView, position: Int, type: Int = 0): H {
        val adapter = list.adapter as RecyclerView.Adapter<H>
        return adapter.createViewHolder(list, type).also { adapter.bindViewHolder(it, position) }
    }

    @Test
    fun tappedDayShowsItsWeekAndEventsAndOffersNewEventsOnThatDay() {
        val event = storeEvent("Dentist")
        val main = startMain()
        main.findViewById<View>(R.id.bottom_layout).performClick()
        idle()
        val page = main.supportFragmentManager.fragments.filterIsInstance<CalendarFragment>().single()
            .childFragmentManager.fragments.filterIsInstance<CalendarPagerFragment>().first()
        val first = Calendar.getInstance().apply { set(Calendar.DAY_OF_MONTH, 1) }
        val cell: CalendarViewHolder = bound(page.requireView().findViewById(R.id.calendar_grid_view),
            first[Calendar.DAY_OF_WEEK] - 1 + Calendar.getInstance()[Calendar.DAY_OF_MONTH] - 1)
        cell.itemView.performClick()
        idle()

        val agenda = main.supportFragmentManager.fragments.filterIsInstance<CalendarDayEventsFragment>().single().requireView()
        val day: CalendarDayEventsViewHolder = bound(agenda.findViewById(R.id.calendar_day_event_recycler), 0)
        assertEquals(Calendar.getInstance()[Calendar.DAY_OF_MONTH].toString(), day.dayNumber.text.toString())
        assertEquals(View.GONE, day.createEvent.visibility)
        val separator = day.dayEventsRecycler.adapter!!.let { it.createViewHolder(day.dayEventsRecycler, it.getItemViewType(0)) }
        day.dayEventsRecycler.adapter!!.bindViewHolder(separator, 0)
        assertEquals(today().getFormattedWeek(), separator.itemView.findViewById<TextView>(R.id.eventDateSeparator).text.toString())
        val row: CalendarDayEventViewHolder = bound(day.dayEventsRecycler, 1)
        assertEquals("Dentist", row.eventTitle.text.toString())
        row.itemView.performClick()
        assertEquals(event, shadowOf(main).nextStartedActivity.getParcelableExtra<CalendarEvents>("event"))

        agenda.findViewById<View>(R.id.add_event_button).performClick()
        val create = shadowOf(main).nextStartedActivity
        assertEquals(CalendarEventDetailsActivity::class.java.name, create.component?.className)
        val draft = create.getParcelableExtra<CalendarEvents>("event")!!
        assertEquals(-1, draft.eventId)
        assertEquals(today(), draft.eventDate)
    }
}
