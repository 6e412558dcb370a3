/*
 * Wraps IEventRepository.getEventById as a callable use case, returning the repository's Flow
 * unchanged, which may emit null.
 */
package info.myapp.allemailaccess.calendar.data.useCases

import info.myapp.allemailaccess.calendar.data.model.CalendarEvents
import info.myapp.allemailaccess.calendar.data.repos.IEventRepository
import kotlinx.coroutines.flow.Flow

class GetEventByIdUseCase(private val eventRepository: IEventRepository) {
    operator fun invoke(eventId: Long): Flow<CalendarEvents?> {
        return eventRepository.getEventById(eventId)
    }
}
