/*
 * Pairs a Long date with the list of entries shown for it.
 */
package info.myapp.allemailaccess.calendar.ui

data class CalendarDayEvent(
    val date: Long,
    val events: List<CalendarDayEventType>
)
