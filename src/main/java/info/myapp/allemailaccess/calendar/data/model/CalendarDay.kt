package info.myapp.allemailaccess.calendar.data.model

/**
 * One cell of a month grid; days outside the selected month still carry their events.
 */
data class CalendarDay(
    val date: Long,           // Timestamp
    val isSelectedMonth: Boolean,    // Is this day part of the selected month
    val events: List<CalendarEvents>         // Events associated with the day
)
