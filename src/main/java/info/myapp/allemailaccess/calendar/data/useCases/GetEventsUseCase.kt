/*
 * Wraps the parameterless IEventRepository.getAllEvents as a callable use case, returning its Flow
 * of event lists unchanged.
 */
package info.myapp.allemailaccess.calendar.data.useCases

import info.myapp.allemailaccess.calendar.data.model.CalendarEvents
import info.myapp.allemailaccess.calendar.data.repos.IEventRepository
import kotlinx.coroutines.flow.Flow

class GetEventsUseCase(private val eventRepository: IEventRepository) {
    operator fun invoke(): Flow<List<CalendarEvents>> {
        return eventRepository.getAllEvents()
    }
}
