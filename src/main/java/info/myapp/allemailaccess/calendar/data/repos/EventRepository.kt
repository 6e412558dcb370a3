/*
 * Implements IEventRepository by handing each operation straight to EventDAO; only the delete call
 * and the single-event lookup are changed on the way.
 */
package info.myapp.allemailaccess.calendar.data.repos

import info.myapp.allemailaccess.calendar.data.db.EventDAO
import info.myapp.allemailaccess.calendar.data.model.CalendarEvents
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.flow

class EventRepository(val eventDao: EventDAO): IEventRepository {
    override suspend fun addEvent(event: CalendarEvents): Long {
        return eventDao.insert(event)
    }

    override suspend fun deleteEvent(event: CalendarEvents) {
        // Deletes by id rather than passing the whole entity, so only eventId is used; it is
        // converted with toLong to match the DAO call.
        eventDao.deleteById(event.eventId.toLong())
    }

    override fun getAllEvents(): Flow<List<CalendarEvents>> {
        return eventDao.getEventsList()
    }

    override fun getEventById(eventId: Long): Flow<CalendarEvents?> {
        // Cold flow: the DAO lookup runs again each time the flow is collected and emits one
        // value, which may be null.
        return flow { emit(eventDao.getEventById(eventId)) }
    }

    override suspend fun updateEvent(event: CalendarEvents) {
        return eventDao.updateEvent(event)
    }

    override fun getAllEvents(fromDate: Long): Flow<List<CalendarEvents>> {
        return eventDao.getUpComingEventsList(fromDate)
    }
}
