/*
 * Lays out a 42-day grid for a pager page that is monthIndex months away from the current month,
 * beginning with the Sunday of the week holding the 1st. Events from the use case, read from the
 * grid start onward, are attached to each day by exact timestamp match. Each day is also flagged
 * by whether it falls in the page's month.
 */
package info.myapp.allemailaccess.calendar.ui.viewModel

import android.util.Log
import info.myapp.allemailaccess.calendar.data.model.CalendarDay
import info.myapp.allemailaccess.calendar.data.useCases.GetEventsFromDateUseCase
import info.myapp.allemailaccess.calendar.setMidnight
import info.myapp.allemailaccess.reminder.screens.base.BaseViewModel
import java.util.Calendar
import java.util.Calendar.DAY_OF_MONTH
import java.util.Calendar.DAY_OF_WEEK
import java.util.Calendar.MONTH
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.transform

class CalendarPagerViewModel(
    private val monthIndex: Int,
    private val getEventsFromDateUseCase: GetEventsFromDateUseCase,
) : BaseViewModel() {

    override val coroutineExceptionHandler: CoroutineExceptionHandler = CoroutineExceptionHandler { _, exception ->
        Log.d(TAG, " Coroutines Exception: $exception")
        // Logs and then rethrows, so the failure still propagates.
        throw exception
    }

    fun getCalendarDays(): Flow<List<CalendarDay>> {
        val calendar = Calendar.getInstance()
        // Moving to the 1st before adding months keeps a day such as the 31st from being clamped
        // or rolled into another month.
        calendar[DAY_OF_MONTH] = 1
        calendar.setMidnight()
        calendar.add(MONTH, monthIndex)
        // Kept so that each grid day can be flagged as inside or outside this page's month.
        val month = calendar.get(MONTH)
        // Step back so that the first day of the grid is the Sunday of the week holding the 1st
        calendar.add(DAY_OF_MONTH, -calendar[DAY_OF_WEEK])
        // DAY_OF_WEEK runs from 1 (Sunday) to 7, so this lands one day before the grid. E.g. a 1st
        // on Wednesday (4) steps back four days to Saturday, and the loop's first add then reaches
        // Sunday.
        val gridStart = calendar.timeInMillis

        return getEventsFromDateUseCase(calendar.timeInMillis).transform { events ->
            // each emission (the events changed) lays out the same six weeks again
            calendar.timeInMillis = gridStart
            val daysList = mutableListOf<CalendarDay>()
            // 42 days are six full weeks, and each pass advances one day before recording it.
            repeat((1..42).count()) {
                calendar.add(DAY_OF_MONTH, 1)
                // An event is attached only when its eventDate equals this day's timestamp
                // exactly.
                daysList.add(
                    CalendarDay(calendar.timeInMillis, calendar[MONTH] == month, events.filter { it.eventDate == calendar.timeInMillis })
                )
            }
            emit(daysList)
        }
    }

    companion object {
        val TAG = CalendarPagerViewModel::class.simpleName
    }
}
