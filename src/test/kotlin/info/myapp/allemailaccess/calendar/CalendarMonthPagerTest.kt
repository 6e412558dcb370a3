package info.myapp.allemailaccess.calendar

import android.content.Intent
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import androidx.viewpager2.widget.ViewPager2
import info.myapp.allemailaccess.R
import info.myapp.allemailaccess.calendar.adapter.CalendarPagerAdapter
import info.myapp.allemailaccess.calendar.adapter.CalendarViewHolder
import info.myapp.allemailaccess.calendar.ui.CalendarEventDetailsActivity
import info.myapp.allemailaccess.calendar.ui.CalendarFragment
import info.myapp.allemailaccess.calendar.ui.CalendarPagerFragment
import info.myapp.allemailaccess.presentation.main.ui.MainActivity
import org.junit.Assert.assertEquals
import org.junit.After
import org.junit.Test
import org.koin.core.context.stopKoin
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class CalendarMonthPagerTest {
    @After fun stopApp() = stopKoin()

    private fun shownMonth(main: MainActivity): CalendarFragment {
        val calendar = main.supportFragmentManager.fragments.filterIsInstance<CalendarFragment>().single()
        val pager = calendar.requireView().findViewById<ViewPager2>(R.id.calendar_view_pager)
        assertEquals(0, (pager.adapter as CalendarPagerAdapter).monthIndices[pager.currentItem])
        assertEquals(getFormattedMonthAndYear(System.currentTimeMillis()),
            calendar.requireView().findViewById<TextView>(R.id.calendar_tv_month).text.toString())
        return calendar
    }

    @Test
    fun drawerCalendarItemShowsThisMonthWithTheEventOnItsDay() {
        val event = storeEvent("Dentist")
        val main = startMain()
        main.findViewById<View>(R.id.bottom_layout).performClick()
        idle()

        val page = shownMonth(main).childFragmentManager.fragments.filterIsInstance<CalendarPagerFragment>().first()
        val grid = page.requireView().findViewById<RecyclerView>(R.id.calendar_grid_view)
        val adapter = grid.adapter as RecyclerView.Adapter<CalendarViewHolder>
        assertEquals(42, adapter.itemCount)
        val first = Calendar.getInstance().apply { set(Calendar.DAY_OF_MONTH, 1) }
        val cell = adapter.createViewHolder(grid, 0)
        adapter.bindViewHolder(cell, first[Calendar.DAY_OF_WEEK] - 1 + Calendar.getInstance()[Calendar.DAY_OF_MONTH] - 1)
        assertEquals(Calendar.getInstance()[Calendar.DAY_OF_MONTH].toString(), cell.dayOfMonthTextView.text.toString())

        val titles = cell.eventsListsView.adapter!!
        val title = titles.createViewHolder(cell.eventsListsView, 0)
        titles.bindViewHolder(title, 0)
        assertEquals(1, titles.itemCount)
        assertEquals("Dentist", (title.itemView as TextView).text.toString())
        title.itemView.performClick()
        val opened = shadowOf(main).nextStartedActivity
        assertEquals(CalendarEventDetailsActivity::class.java.name, opened.component?.className)
        assertEquals(event.eventId, opened.getParcelableExtra<info.myapp.allemailaccess.calendar.data.model.CalendarEvents>("event")?.eventId)
    }

    @Test
    fun fromCalenderExtraOpensTheMonthPager() {
        val main = startMain(Intent(ApplicationProvider.getApplicationContext(), MainActivity::class.java).putExtra("from_calender", true))
        shownMonth(main)
    }
}
