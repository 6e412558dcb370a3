/*
 * Wraps IEventRepository.deleteEvent as a callable use case, so callers delete an event by
 * invoking the instance directly.
 */
package info.myapp.allemailaccess.calendar.data.useCases

import info.myapp.allemailaccess.calendar.data.model.CalendarEvents
import info.myapp.allemailaccess.calendar.data.repos.IEventRepository

class DeleteEventUseCase(private val eventRepository: IEventRepository) {
    suspend operator fun invoke(params: CalendarEvents){
        return eventRepository.deleteEvent(params)
    }
}
