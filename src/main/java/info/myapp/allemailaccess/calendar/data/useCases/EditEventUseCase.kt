/*
 * Wraps IEventRepository.updateEvent as a callable use case; invoking the instance passes the
 * edited event straight through.
 */
package info.myapp.allemailaccess.calendar.data.useCases

import info.myapp.allemailaccess.calendar.data.model.CalendarEvents
import info.myapp.allemailaccess.calendar.data.repos.IEventRepository

class EditEventUseCase(private val eventRepository: IEventRepository) {
    suspend operator fun invoke(event: CalendarEvents){
        return eventRepository.updateEvent(event)
    }
}
