/*
 * Contract for calendar event storage that the use cases depend on: writes are suspend calls,
 * reads return Flow.
 */
package info.myapp.allemailaccess.calendar.data.repos

import info.myapp.allemailaccess.calendar.data.model.CalendarEvents
import kotlinx.coroutines.flow.Flow

interface IEventRepository {
    suspend fun addEvent(event: CalendarEvents) : Long
    suspend  fun deleteEvent(event: CalendarEvents)
    fun getAllEvents() : Flow<List<CalendarEvents>>
    /**
     * Overload of getAllEvents that takes a starting date as a Long.
     */
    fun getAllEvents(fromDate: Long) : Flow<List<CalendarEvents>>
    fun getEventById(eventId: Long) : Flow<CalendarEvents?>
    suspend fun updateEvent(event: CalendarEvents)
}
