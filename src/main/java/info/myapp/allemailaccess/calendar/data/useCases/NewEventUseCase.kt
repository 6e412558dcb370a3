/*
 * Wraps IEventRepository.addEvent as a callable use case, returning the Long that the repository's
 * insert produces.
 */
package info.myapp.allemailaccess.calendar.data.useCases

import info.myapp.allemailaccess.calendar.data.model.CalendarEvents
import info.myapp.allemailaccess.calendar.data.repos.IEventRepository

class NewEventUseCase(private val eventRepository: IEventRepository) {
    suspend operator fun invoke(event: CalendarEvents): Long{
        return eventRepository.addEvent(event)
    }
}
