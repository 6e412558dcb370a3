/*
 * Checks the calendar tab of MainActivity under Robolectric. The month pager opens on today's
 * month with events in the day cells, and a tapped day opens an agenda of its week. Rotation keeps
 * both the month and the tapped day. Every test reaches today's grid cell through todayCell, which
 * asserts that the pager shows the current month before it returns the cell. The tests then follow
 * clicks to the intents of the activities they start. Koin is stopped after each test so the next
 * one can start the app again.
 */
package info.myapp.allemailaccess.calendar

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import info.myapp.allemailaccess.R
import info.myapp.allemailaccess.calendar.adapter.CalendarDayEventViewHolder
import info.myapp.allemailaccess.calendar.adapter.CalendarDayEventsViewHolder
import info.myapp.allemailaccess.calendar.adapter.CalendarPagerAdapter
import info.myapp.allemailaccess.calendar.adapter.CalendarViewHolder
import info.myapp.allemailaccess.calendar.data.model.CalendarEvents
import info.myapp.allemailaccess.calendar.ui.CalendarDayEventsFragment
import info.myapp.allemailaccess.calendar.ui.CalendarEventDetailsActivity
import info.myapp.allemailaccess.calendar.ui.CalendarFragment
import info.myapp.allemailaccess.calendar.ui.CalendarPagerFragment
import info.myapp.allemailaccess.presentation.main.ui.MainActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class CalendarMonthAndAgendaTest {
    /**
     * Read once per test instance from the device clock. The tests assume the date does not roll
     * over while they run.
     */
    private val dayOfMonth = Calendar.getInstance()[Calendar.DAY_OF_MONTH]

    /**
     * Koin refuses a second start while a container is running, so the container the application
     * started is cleared before the next test builds the app.
     */
    @After fun stopApp() = stopKoin()

    private fun todayCell(main: MainActivity): CalendarViewHolder {
        val host = main.supportFragmentManager.fragments.filterIsInstance<CalendarFragment>().single()
        val calendar = host.requireView()
        val pager = calendar.findViewById<ViewPager2>(R.id.calendar_view_pager)
        // The current pager position is expected to map to offset 0. The title check below
        // confirms the same month by its text.
        assertEquals(0, (pager.adapter as CalendarPagerAdapter).monthIndices[pager.currentItem])
        assertEquals(getFormattedMonthAndYear(today()), calendar.findViewById<TextView>(R.id.calendar_tv_month).text.toString())
        val page = host.childFragmentManager.fragments.filterIsInstance<CalendarPagerFragment>().first().requireView()
        // The grid is filled from the weekday of the 1st, with DAY_OF_WEEK counting Sunday as 1.
        val first = Calendar.getInstance().apply { set(Calendar.DAY_OF_MONTH, 1) }
        // Today's index is (weekday of the 1st − 1) + (day − 1). For example, if the 1st is a
        // Wednesday (4) and today is the 10th, the index is 4 + 10 − 2 = 12.
        val cell: CalendarViewHolder = bound(page.findViewById(R.id.calendar_grid_view), first[Calendar.DAY_OF_WEEK] + dayOfMonth - 2)
        assertEquals(dayOfMonth.toString(), cell.dayOfMonthTextView.text.toString())
        return cell
    }

    @Test
    fun drawerCalendarItemShowsThisMonthWithTheEventOnItsDay() {
        val event = storeEvent("Dentist")
        val main = startMain()
        // Clicking bottom_layout brings up CalendarFragment, and todayCell then requires exactly
        // one instance of it.
        main.findViewById<View>(R.id.bottom_layout).performClick()
        idle()
        val cell = todayCell(main)
        // Today's cell must hold exactly one event: the one stored before MainActivity started.
        assertEquals(1, cell.eventsListsView.adapter?.itemCount)
        val title = bound<RecyclerView.ViewHolder>(cell.eventsListsView, 0).itemView as TextView
        assertEquals("Dentist", title.text.toString())
        title.performClick()
        // nextStartedActivity consumes the recorded intent, so any later read sees only activities
        // started after this one.
        val opened = shadowOf(main).nextStartedActivity
        assertEquals(CalendarEventDetailsActivity::class.java.name, opened.component?.className)
        assertEquals(event, opened.getParcelableExtra<CalendarEvents>("event"))
    }

    @Test
    fun fromCalenderExtraOpensTheMonthPager() {
        // With from_calender set at launch, the month pager must show without the bottom_layout
        // click that the other tests make.
        todayCell(startMain(Intent(context, MainActivity::class.java).putExtra("from_calender", true)))
    }

    @Test
    fun theMonthAndTheTappedDayComeBackWhenTheScreenRotates() {
        // Kept as the controller so recreate() can rebuild the activity as a rotation would.
        // main.get() is read again after each recreate because it returns a new instance.
        val main = Robolectric.buildActivity(MainActivity::class.java).setup()
        idle()
        main.get().findViewById<View>(R.id.bottom_layout).performClick()
        idle()
        // The first recreate checks that the month pager survives. The second, after today is
        // tapped, checks that the agenda is restored.
        main.recreate()
        idle()
        todayCell(main.get()).itemView.performClick()
        idle()
        main.recreate()
        idle()
        val agenda = main.get().supportFragmentManager.fragments.filterIsInstance<CalendarDayEventsFragment>().single().requireView()
        agenda.findViewById<View>(R.id.add_event_button).performClick()
        // A draft dated today shows that the tapped day came back, not just the fragment.
        assertEquals(today(), shadowOf(main.get()).nextStartedActivity.getParcelableExtra<CalendarEvents>("event")!!.eventDate)
    }

    @Test
    fun tappedDayShowsItsWeekAndEventsAndOffersNewEventsOnThatDayAndBackKeepsTheMonth() {
        val event = storeEvent("Dentist")
        val main = startMain()
        main.findViewById<View>(R.id.bottom_layout).performClick()
        idle()
        todayCell(main).itemView.performClick()
        idle()

        val agenda = main.supportFragmentManager.fragments.filterIsInstance<CalendarDayEventsFragment>().single().requireView()
        // Position 0 of the agenda list is today's day row.
        val day: CalendarDayEventsViewHolder = bound(agenda.findViewById(R.id.calendar_day_event_recycler), 0)
        assertEquals(dayOfMonth.toString(), day.dayNumber.text.toString())
        // This day holds the stored event, and createEvent is expected to be hidden here.
        assertEquals(View.GONE, day.createEvent.visibility)
        // Inside the day row, position 0 is the week separator, so the first event sits at
        // position 1.
        val separator = bound<RecyclerView.ViewHolder>(day.dayEventsRecycler, 0).itemView
        assertEquals(today().getFormattedWeek(), separator.findViewById<TextView>(R.id.eventDateSeparator).text.toString())
        val row: CalendarDayEventViewHolder = bound(day.dayEventsRecycler, 1)
        assertEquals("Dentist", row.eventTitle.text.toString())
        row.itemView.performClick()
        assertEquals(event, shadowOf(main).nextStartedActivity.getParcelableExtra<CalendarEvents>("event"))

        agenda.findViewById<View>(R.id.add_event_button).performClick()
        val draft = shadowOf(main).nextStartedActivity.getParcelableExtra<CalendarEvents>("event")!!
        // The draft carries eventId -1 and the tapped day's date.
        assertEquals(listOf(-1L, today()), listOf(draft.eventId.toLong(), draft.eventDate))

        // The grid icon leads back to the month view. todayCell then confirms the month is still
        // the current one.
        agenda.findViewById<View>(R.id.calendar_day_events_img_display_calendar_grid).performClick()
        idle()
        todayCell(main)
    }
}
