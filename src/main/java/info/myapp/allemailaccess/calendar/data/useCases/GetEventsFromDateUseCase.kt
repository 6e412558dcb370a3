/*
 * Wraps the fromDate overload of IEventRepository.getAllEvents, passing the Long date through
 * unchanged and returning its Flow of event lists.
 */
package info.myapp.allemailaccess.calendar.data.useCases

import info.myapp.allemailaccess.calendar.data.model.CalendarEvents
import info.myapp.allemailaccess.calendar.data.repos.IEventRepository
import kotlinx.coroutines.flow.Flow

class GetEventsFromDateUseCase(private val eventRepository: IEventRepository) {
    operator fun invoke(fromDate: Long): Flow<List<CalendarEvents>> {
        return eventRepository.getAllEvents(fromDate)
    }
}
