/*
 * Builds the day-by-day agenda list for a calendar screen. Each list of events from the use case
 * is grouped by event date and gets an empty entry for the selected day when that day has no
 * events and is today or later. The days are then sorted by date and turned into one
 * CalendarDayEvent per day. Finally, the first day of each new Sunday-started week gets a week
 * separator placed before its events.
 */
package info.myapp.allemailaccess.calendar.ui.viewModel

import android.util.Log
import info.myapp.allemailaccess.calendar.data.useCases.GetEventsUseCase
import info.myapp.allemailaccess.calendar.getFormattedMonthAndYear
import info.myapp.allemailaccess.calendar.getFormattedWeek
import info.myapp.allemailaccess.calendar.isTodayOrLater
import info.myapp.allemailaccess.calendar.ui.CalendarDayEvent
import info.myapp.allemailaccess.calendar.ui.CalendarDayEventType
import info.myapp.allemailaccess.reminder.screens.base.BaseViewModel
import java.util.Calendar
import java.util.Calendar.DAY_OF_WEEK
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.transform

class CalendarDayEventViewModel(
    private val selectedDate: Long,
    private val getEventsUseCase: GetEventsUseCase,
) : BaseViewModel() {

    val monthTitle: String

    init {
        // The title comes from the current time, not from selectedDate.
        monthTitle = getFormattedMonthAndYear(Calendar.getInstance().timeInMillis)
    }

    override val coroutineExceptionHandler: CoroutineExceptionHandler = CoroutineExceptionHandler { _, exception ->
        Log.d(TAG, " Coroutines Exception: $exception")
        // Logs and then rethrows, so the failure still propagates.
        throw exception
    }

    fun getCalendarDayEvents(): Flow<List<CalendarDayEvent>> = getEventsUseCase().transform { events ->
        val newEvents = events.groupBy { it.eventDate }.toMutableMap()
        // A past selected day with no events gets no row.
        if (!newEvents.containsKey(selectedDate) && isTodayOrLater(selectedDate)) {
            newEvents[selectedDate] = emptyList()
        }
        // Sorting by the Long date keys puts days of the same week next to each other, which the
        // header loop below depends on.
        val sortedMap = newEvents.toSortedMap().map {
            CalendarDayEvent(it.key, it.value.map { value ->
                CalendarDayEventType.Event(value)
            })
        }.toMutableList()

        // Put a week header in front of the first day of each week
        val calendar = Calendar.getInstance()
        // Holds the Sunday timestamp of the last header added; starting at -1 makes the first
        // day's Sunday differ, so that day gets a header.
        var weekDate = -1L
        for (i in 0 until sortedMap.size) {
            calendar.timeInMillis = sortedMap[i].date
            // Moves back to the Sunday that starts the day's week, whatever the locale's first
            // day; days with the same Sunday timestamp share a header.
            calendar.add(Calendar.DAY_OF_MONTH, Calendar.SUNDAY - calendar[DAY_OF_WEEK])
            if (weekDate != calendar.timeInMillis) {
                weekDate = calendar.timeInMillis
                // The entry is replaced with a copy that carries the separator at index 0; e.g.
                // days on Monday 3 and Wednesday 5 of one week give a header only on Monday 3.
                sortedMap[i] = sortedMap[i].copy(
                    events = sortedMap[i].events.toMutableList().apply {
                        // The label is formatted from the day's own date, not from the Sunday.
                        add(0, CalendarDayEventType.WeekSeparator(sortedMap[i].date.getFormattedWeek()))
                    }
                )
            }
        }
        emit(sortedMap)
    }

    companion object {
        val TAG = CalendarDayEventViewModel::class.simpleName
    }

}
