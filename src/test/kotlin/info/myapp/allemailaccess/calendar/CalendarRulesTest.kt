/*
 * Tests the view models behind the month grid and the agenda straight from Koin, with no UI.
 * CalendarPagerViewModel takes a month offset and emits lists of grid days.
 * CalendarDayEventViewModel takes a start date and emits agenda days, where each week's first
 * listed day opens with a WeekSeparator. Events are stored through storeEvent, and the flows are
 * read inside runBlocking.
 */
package info.myapp.allemailaccess.calendar

import info.myapp.allemailaccess.calendar.ui.CalendarDayEventType
import info.myapp.allemailaccess.calendar.ui.viewModel.CalendarDayEventViewModel
import info.myapp.allemailaccess.calendar.ui.viewModel.CalendarPagerViewModel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.flow.take
import kotlinx.coroutines.flow.toList
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.koin.core.parameter.parametersOf
import org.robolectric.RobolectricTestRunner
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

@RunWith(RobolectricTestRunner::class)
class CalendarRulesTest {
    @After fun stopApp() = stopKoin()

    /**
     * Goes to the 1st of the month, adds the offset in months, then sets the day; for example,
     * day(1, 15) is midnight on the 15th of next month.
     */
    private fun day(monthOffset: Int, dayOfMonth: Int): Long = Calendar.getInstance().apply {
        set(Calendar.DAY_OF_MONTH, 1)
        add(Calendar.MONTH, monthOffset)
        set(Calendar.DAY_OF_MONTH, dayOfMonth)
    }.setMidnight().timeInMillis

    /**
     * Each call gets a fresh view model with the offset as its parameter and returns its flow of
     * grid days.
     */
    private fun month(offset: Int) = GlobalContext.get().get<CalendarPagerViewModel> { parametersOf(offset) }.getCalendarDays()

    private fun agenda(date: Long) = runBlocking {
        // Only the first emission is taken, so the agenda reflects events stored before the call.
        GlobalContext.get().get<CalendarDayEventViewModel> { parametersOf(date) }.getCalendarDayEvents().first()
    }

    @Test
    fun monthGridHasSixWeeksFromSundayWithEventsOnTheirDays() = runBlocking {
        val fifteenth = day(1, 15)
        storeEvent("Dentist", fifteenth)
        val days = month(1).first()

        // 42 cells make six weeks of seven days.
        assertEquals(42, days.size)
        val first = Calendar.getInstance().apply { timeInMillis = days[0].date }
        assertEquals(Calendar.SUNDAY, first[Calendar.DAY_OF_WEEK])
        // Cells flagged isSelectedMonth match that month's day count exactly, and the rest pad out
        // the six weeks.
        assertEquals(Calendar.getInstance().apply { timeInMillis = fifteenth }.getActualMaximum(Calendar.DAY_OF_MONTH),
            days.count { it.isSelectedMonth })
        assertEquals(listOf("Dentist"), days.single { it.date == fifteenth }.events.map { it.eventTitle })
        assertEquals(1, days.sumOf { it.events.size })
    }

    @Test
    fun monthGridKeepsItsDaysWhenTheEventsChange() = runBlocking {
        // The first grid has no events, so storing one inside onEach makes the flow emit a second
        // grid; take(2) ends collection there.
        val grids = month(0).onEach { if (it.all { day -> day.events.isEmpty() }) storeEvent("Late", day(0, 10)) }.take(2).toList()
        assertEquals(grids[0].map { it.date }, grids[1].map { it.date })
        assertEquals(listOf("Late"), grids[1].flatMap { it.events }.map { it.eventTitle })
    }

    @Test
    fun agendaPutsOneSeparatorInFrontOfEachWeekAndShowsAnEmptyToday() {
        // Both events fall a week ahead, and today has none but is still listed.
        val nextWeek = today() + 7 * 24 * 3600_000L
        storeEvent("Trip", nextWeek)
        storeEvent("Call", nextWeek)
        val days = agenda(today())

        assertEquals(listOf(today(), nextWeek), days.map { it.date })
        assertEquals(listOf(true), days[0].events.map { it is CalendarDayEventType.WeekSeparator })
        // Today holds only its separator. Next week's day opens a new week, so it holds a
        // separator followed by both events.
        assertEquals(listOf(true, false, false), days[1].events.map { it is CalendarDayEventType.WeekSeparator })

        val past = today() - 30 * 24 * 3600_000L
        // A past start date with no events on it is not listed.
        assertTrue(agenda(past).none { it.date == past })
    }

    @Test
    fun weeksRunFromSundayToSaturdayWhereTheLocaleStartsThemOnMonday() {
        val locale = Locale.getDefault()
        // The UK locale starts weeks on Monday, yet separators still run from Sunday to Saturday.
        Locale.setDefault(Locale.UK)
        try {
            val saturday = Calendar.getInstance().apply {
                timeInMillis = today()
                // Moves to Saturday of next week by adding 7 + 7 - DAY_OF_WEEK days; on a
                // Wednesday (4) that adds 10.
                add(Calendar.DAY_OF_MONTH, 7 + Calendar.SATURDAY - get(Calendar.DAY_OF_WEEK))
            }
            val sunday = (saturday.clone() as Calendar).apply { add(Calendar.DAY_OF_MONTH, 1) }.timeInMillis
            storeEvent("Match", saturday.timeInMillis)
            storeEvent("Brunch", sunday)
            val days = agenda(saturday.timeInMillis)

            assertEquals(listOf(true, false), days[0].events.map { it is CalendarDayEventType.WeekSeparator })
            // Sunday opens a new week, so it gets its own separator even though it directly
            // follows Saturday.
            assertEquals(listOf(true, false), days[1].events.map { it is CalendarDayEventType.WeekSeparator })
            val dayAndMonth = SimpleDateFormat("d MMM", Locale.UK)
            val end = dayAndMonth.format(saturday.time)
            // Six days before the Saturday is that week's Sunday, so the label spans Sunday to
            // Saturday in "d MMM" form.
            saturday.add(Calendar.DAY_OF_MONTH, -6)
            assertEquals(CalendarDayEventType.WeekSeparator("${dayAndMonth.format(saturday.time)} - $end"), days[0].events[0])
        } finally {
            Locale.setDefault(locale)
        }
    }
}
