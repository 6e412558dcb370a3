/*
 * Entries of a day's list: either a week separator carrying a title, or a wrapped CalendarEvents
 * record.
 */
package info.myapp.allemailaccess.calendar.ui

import info.myapp.allemailaccess.calendar.data.model.CalendarEvents

sealed class CalendarDayEventType {
    data class WeekSeparator (val title: String): CalendarDayEventType()
    data class Event(val event: CalendarEvents): CalendarDayEventType()
}
