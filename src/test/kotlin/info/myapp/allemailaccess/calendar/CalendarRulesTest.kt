package info.myapp.allemailaccess.calendar

import info.myapp.allemailaccess.calendar.data.db.EventDAO
import info.myapp.allemailaccess.calendar.data.model.CalendarEvents
import info.myapp.allemailaccess.calendar.data.repos.EventRepository
import info.myapp.allemailaccess.calendar.data.useCases.GetEventByIdUseCase
import info.myapp.allemailaccess.calendar.data.useCases.GetEventsFromDateUseCase
import info.myapp.allemailaccess.calendar.data.useCases.GetEventsUseCase
import info.myapp.allemailaccess.calendar.ui.CalendarDayEventType
import info.myapp.allemailaccess.calendar.ui.viewModel.CalendarDayEventViewModel
import info.myapp.allemailaccess.calendar.ui.viewModel.CalendarPagerViewModel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.take
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.koin.core.context.stopKoin
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.Calendar

@RunWith(RobolectricTestRunner::class)
class CalendarRulesTest {
    @After fun stopApp() = stopKoin()

    /** An in-memory table behind the given repository. */
    private class MemoryEventDao : EventDAO {
        val rows = MutableStateFlow(listOf<CalendarEvents>())
        override fun insert(event: CalendarEvents): Long {
            val id = if (event.eventId > 0) event.eventId else (rows.value.maxOfOrNull { it.eventId } ?: 0) + 1
            rows.value = rows.value.filter { it.eventId != id } + event.copy(eventId = id)
            return id.toLong()
        }
        override fun getEventById(eventId: Long): CalendarEvents = rows.value.first { it.eventId.toLong() == eventId }
        override fun updateEvent(event: CalendarEvents) { insert(event) }
        override fun getEventsList(): Flow<List<CalendarEvents>> = rows.map { list -> list.sortedBy { it.eventDate } }
        override fun getUpComingEventsList(fromDate: Long): Flow<List<CalendarEvents>> =
            rows.map { list -> list.filter { it.eventStartTime >= fromDate }.sortedBy { it.eventStartTime } }
        override fun deleteById(vararg eventId: Long) { rows.value = rows.value.filter { it.eventId.toLong() !in eventId } }
    }

    private val dao = MemoryEventDao()
    private val repository = EventRepository(dao)

    private fun day(monthOffset: Int, dayOfMonth: Int): Long = Calendar.getInstance().apply {
        set(Calendar.DAY_OF_MONTH, 1)
        add(Calendar.MONTH, monthOffset)
        set(Calendar.DAY_OF_MONTH, dayOfMonth)
    }.setMidnight().timeInMillis

    private fun event(date: Long, title: String) = CalendarEvents(0, title, date + 9 * 3600_000L, 3600_000L, date, "", "Event")

    @Test
    fun monthGridHasSixWeeksFromSundayWithEventsOnTheirDays() = runBlocking {
        val fifteenth = day(1, 15)
        repository.addEvent(event(fifteenth, "Dentist"))
        val days = CalendarPagerViewModel(1, GetEventsFromDateUseCase(repository)).getCalendarDays().first()

        assertEquals(42, days.size)
        val first = Calendar.getInstance().apply { timeInMillis = days[0].date }
        assertEquals(Calendar.SUNDAY, first[Calendar.DAY_OF_WEEK])
        assertTrue(first[Calendar.DAY_OF_MONTH] == 1 || !days[0].isSelectedMonth)
        val inMonth = days.filter { it.isSelectedMonth }
        assertEquals(Calendar.getInstance().apply { timeInMillis = fifteenth }.getActualMaximum(Calendar.DAY_OF_MONTH), inMonth.size)
        assertEquals(listOf("Dentist"), days.single { it.date == fifteenth }.events.map { it.eventTitle })
        assertEquals(1, days.sumOf { it.events.size })
    }

    @Test
    fun monthGridKeepsItsDaysWhenTheEventsChange() = runBlocking {
        val grids = CalendarPagerViewModel(0, GetEventsFromDateUseCase(repository)).getCalendarDays()
            .onEach { if (it.all { day -> day.events.isEmpty() }) repository.addEvent(event(day(0, 10), "Late")) }
            .take(2).toList()
        assertEquals(grids[0].map { it.date }, grids[1].map { it.date })
        assertEquals(listOf("Late"), grids[1].flatMap { it.events }.map { it.eventTitle })
    }

    @Test
    fun agendaPutsOneSeparatorInFrontOfEachWeekAndShowsAnEmptyToday() = runBlocking {
        val today = Calendar.getInstance().setMidnight().timeInMillis
        val nextWeek = today + 7 * 24 * 3600_000L
        repository.addEvent(event(nextWeek, "Trip"))
        repository.addEvent(event(nextWeek, "Call"))
        val agenda = CalendarDayEventViewModel(today, GetEventsUseCase(repository)).getCalendarDayEvents().first()

        assertEquals(listOf(today, nextWeek), agenda.map { it.date })
        assertEquals(listOf(true), agenda[0].events.map { it is CalendarDayEventType.WeekSeparator })
        assertEquals(listOf(true, false, false), agenda[1].events.map { it is CalendarDayEventType.WeekSeparator })

        val past = today - 30 * 24 * 3600_000L
        assertTrue(CalendarDayEventViewModel(past, GetEventsUseCase(repository)).getCalendarDayEvents().first().none { it.date == past })
    }

    @Test
    fun eventIsReadBackByIdAndDeletedById() = runBlocking {
        val id = repository.addEvent(event(day(0, 10), "Meeting"))
        val stored = GetEventByIdUseCase(repository)(id).first()
        assertEquals("Meeting", stored?.eventTitle)

        repository.deleteEvent(stored!!)
        assertNull(dao.rows.value.firstOrNull { it.eventId.toLong() == id })
    }
}
