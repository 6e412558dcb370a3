/*
 * Lists, as a sealed hierarchy, the commands for an event's details: an assigned date or time
 * range text, three separate errors, a successful insertion carrying the event, a deletion, and an
 * edit flag.
 */
package info.myapp.allemailaccess.calendar.command

import info.myapp.allemailaccess.calendar.data.model.CalendarEvents

/**
 * Because the class is sealed, a when over these subclasses can be exhaustive without an else
 * branch.
 */
sealed class CalendarEventDetailsCommand {
    data class AssignEventDate(val date: String): CalendarEventDetailsCommand()
    data class AssignEventTimeRange(val timeRange: String) : CalendarEventDetailsCommand()
    object ShowErrorTimePicker : CalendarEventDetailsCommand()
    object ShowErrorTimeMissing : CalendarEventDetailsCommand()
    object ShowErrorDateMissing : CalendarEventDetailsCommand()
    data class ShowSuccessfulInsertion(val event: CalendarEvents) : CalendarEventDetailsCommand()
    object ShowSuccessfulDeletion : CalendarEventDetailsCommand()
    data class EditEventFromNotification(val isChanged: Boolean) : CalendarEventDetailsCommand()
}
