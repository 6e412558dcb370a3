/*
 * Keeps the draft state of a calendar event while the user picks its date and time, checks it, and
 * saves, updates or deletes it through the use cases on the IO dispatcher. Every outcome, from
 * validation errors to formatted date and time text, is sent back on the main thread as a command
 * wrapped in Event on mCalendarCommand. The pickers feed setEventDate, setEventStartTime and then
 * setEventEndTime, which fill eventCalendar, eventDay and eventDuration for saveEvent. When
 * editing from a notification, getEventFromNotification keeps a snapshot, and each later change is
 * compared with it to report whether the event was edited.
 */
package info.myapp.allemailaccess.calendar.ui.viewModel

import android.util.Log
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import info.myapp.allemailaccess.calendar.DateHelper
import info.myapp.allemailaccess.calendar.formattedTime
import info.myapp.allemailaccess.calendar.getFormattedCalendarDate
import info.myapp.allemailaccess.calendar.setMidnight
import info.myapp.allemailaccess.calendar.command.CalendarEventDetailsCommand
import info.myapp.allemailaccess.calendar.command.Event
import info.myapp.allemailaccess.calendar.data.model.CalendarEvents
import info.myapp.allemailaccess.calendar.data.model.EventType
import info.myapp.allemailaccess.calendar.data.useCases.DeleteEventUseCase
import info.myapp.allemailaccess.calendar.data.useCases.EditEventUseCase
import info.myapp.allemailaccess.calendar.data.useCases.NewEventUseCase
import info.myapp.allemailaccess.calendar.ui.CalendarEventDetailsActivity
import info.myapp.allemailaccess.reminder.screens.base.BaseViewModel
import java.util.Calendar
import java.util.Locale
import java.util.concurrent.TimeUnit
import kotlin.coroutines.AbstractCoroutineContextElement
import kotlin.coroutines.CoroutineContext
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class EditCalendarViewModel(
    private val editEventUseCase: EditEventUseCase,
    private val mDeleteEventUseCase: DeleteEventUseCase,
    private val mNewEventUseCase: NewEventUseCase,
    private val dateHelper: DateHelper
) : BaseViewModel() {
    /**
     * Snapshot of the event as it arrived from a notification, set only by
     * getEventFromNotification and used as the baseline in each comparison.
     */
    private var mainEvent: CalendarEvents? = null
    /**
     * Latest version of the notification event with the user's changes; compareTwoEvents replaces
     * it on each comparison, so later date and time changes are copied onto it.
     */
    var editedEvent: CalendarEvents? = null


    var mCalendarCommand = MutableLiveData<Event<CalendarEventDetailsCommand>>()

    /**
     * Holds the chosen day together with the start hour and minute; its timeInMillis becomes the
     * saved start time.
     */
    private var eventCalendar = Calendar.getInstance(Locale.getDefault())

    /**
     * Start and end of the range, both reset to the event's day by setEventStartTime and used only
     * to work out the duration.
     */
    private val fromDate = Calendar.getInstance()
    private val toDate = Calendar.getInstance()

    /**
     * Zero means no date or no valid time range has been chosen yet; saveEvent refuses to save in
     * either case.
     */
    private var eventDay = 0L
    private var eventDuration = 0L

    var eventFromNotification = false

    /**
     * Logs the failure of a coroutine started with this handler and then throws the same exception
     * again rather than absorbing it.
     */
    override val coroutineExceptionHandler: CoroutineExceptionHandler = object : AbstractCoroutineContextElement(CoroutineExceptionHandler), CoroutineExceptionHandler {
        override fun handleException(context: CoroutineContext, exception: Throwable) {
            Log.d(TAG, " Coroutines Exception: " + exception)
           throw exception
        }
    }

    /**
     * Stores the new event off the main thread, then reports success with a copy that carries the
     * id returned by the use case, converted with toInt, in place of the draft's default id.
     */
    private fun insertNewEvent(event: CalendarEvents) {
        viewModelScope.launch(Dispatchers.IO) {
            val id = mNewEventUseCase(event)
            withContext(Dispatchers.Main) {
                mCalendarCommand.value =
                    Event(
                        CalendarEventDetailsCommand.ShowSuccessfulInsertion(
                            CalendarEvents(
                                id.toInt(),
                                event.eventTitle,
                                event.eventStartTime,
                                event.eventDuration,
                                event.eventDate,
                                event.eventDescription,
                                event.eventType
                            )
                        )
                    )
            }
        }

    }

    /**
     * Same flow as insertion, but the event keeps its own id; the success command sent is
     * ShowSuccessfulInsertion here as well.
     */
    private fun updateEvent(event: CalendarEvents) {
        viewModelScope.launch(Dispatchers.IO) {
            editEventUseCase(event)
            withContext(Dispatchers.Main) {
                mCalendarCommand.value =
                    Event(
                        CalendarEventDetailsCommand.ShowSuccessfulInsertion(
                            CalendarEvents(
                                event.eventId,
                                event.eventTitle,
                                event.eventStartTime,
                                event.eventDuration,
                                event.eventDate,
                                event.eventDescription,
                                event.eventType
                            )
                        )
                    )
            }
        }
    }

    fun saveEvent(
        eventId: Int = 0,
        eventTitle: String?,
        eventDescription: String?
    ) {
        // The date is checked before the time, so with neither set only the missing date error is
        // sent.
        if (eventDay == 0L) {
            mCalendarCommand.value = Event(CalendarEventDetailsCommand.ShowErrorDateMissing)
            return
        }
        if (eventDuration == 0L) {
            mCalendarCommand.value = Event(CalendarEventDetailsCommand.ShowErrorTimeMissing)
            return
        }

        // Ids 0 and -1 both mean a new event; any other id, including other negative ones, is
        // updated in place.
        if (eventId != 0 && eventId != -1){
            updateEvent(
                CalendarEvents(
                    eventId,
                    eventTitle,
                    eventCalendar.timeInMillis,
                    eventDuration,
                    eventDay,
                    eventDescription,
                    EventType.Event.type
                )

            )
        }
        else{
            // the id is left to its default for a new event
            insertNewEvent(
                CalendarEvents(
                    eventTitle = eventTitle,
                    eventStartTime = eventCalendar.timeInMillis,
                    eventDuration = eventDuration,
                    eventDate = eventDay,
                    eventDescription = eventDescription,
                    eventType = EventType.Event.type
                )
            )
        }

    }

    /**
     * Equality is the structural equality of the CalendarEvents copies, so any changed field, such
     * as eventDate, sends EditEventFromNotification(true).
     */
    fun compareTwoEvents(oldEvent : CalendarEvents, newEvent: CalendarEvents){
        editedEvent = newEvent
        if (oldEvent == newEvent) {
            mCalendarCommand.value = Event(CalendarEventDetailsCommand.EditEventFromNotification(false))
        }
        else{
            mCalendarCommand.value = Event(CalendarEventDetailsCommand.EditEventFromNotification(true))
        }
    }

    /**
     * Deletes off the main thread and sends ShowSuccessfulDeletion once the use case returns.
     */
    fun deleteEvent(event: CalendarEvents){
        viewModelScope.launch(Dispatchers.IO){
            mDeleteEventUseCase(event)
            withContext(Dispatchers.Main){
                mCalendarCommand.value = Event(CalendarEventDetailsCommand.ShowSuccessfulDeletion)
            }
        }
    }

    /**
     * Writes a static flag on CalendarEventDetailsActivity's companion, so it is shared by every
     * instance of that screen rather than held in this ViewModel.
     */
    fun eventEdited(edited: Boolean){
        CalendarEventDetailsActivity.mPerformBack = edited
    }

    fun setEventDate(date: Long) {

        // The start time is saved first so that moving to the picked day keeps it: with 09:30
        // chosen, picking a new date leaves eventCalendar at 09:30 on that day while eventDay gets
        // the value setMidnight returns for it.
        val startHour = eventCalendar[Calendar.HOUR_OF_DAY]
        val startMinute = eventCalendar[Calendar.MINUTE]
        eventCalendar.timeInMillis = date
        eventCalendar[Calendar.HOUR_OF_DAY] = 0
        eventCalendar[Calendar.MINUTE] = 0
        val weekStartDay = eventCalendar.firstDayOfWeek
        eventDay = setMidnight(eventCalendar).timeInMillis
        eventCalendar[Calendar.HOUR_OF_DAY] = startHour
        eventCalendar[Calendar.MINUTE] = startMinute

        mCalendarCommand.value =
            Event(CalendarEventDetailsCommand.AssignEventDate(getFormattedCalendarDate(eventCalendar.timeInMillis)))
        // Needs getEventFromNotification to have run first, since both mainEvent and editedEvent
        // are dereferenced with !!.
        if (eventFromNotification){
            compareTwoEvents(mainEvent!!, editedEvent!!.copy(eventDate = eventDay))
        }
    }

    fun setEventEndTime(hour: Int, minute: Int) {
        val weekStartDay = eventCalendar.firstDayOfWeek
        // toDate still holds the start day from setEventStartTime, so only its clock time is
        // changed here.
        toDate[Calendar.HOUR_OF_DAY] = hour
        toDate[Calendar.MINUTE] = minute
        // an end before noon after a start from noon on is taken as the next day
        if (hour < 12 && fromDate[Calendar.HOUR_OF_DAY] >= 12) {
            toDate[Calendar.DAY_OF_YEAR] = toDate[Calendar.DAY_OF_YEAR] + 1
        }
        // Worked example: a start of 22:00 and an end of 01:30 move toDate a day ahead, giving
        // 12600000 ms, that is 3 h and 30 min. A second end pick without a new start adds another
        // day, making 27.5 h, and the modulo brings it back to 3.5 h. Kotlin's remainder keeps the
        // sign, so an end of 14:00 after a 15:00 start stays at minus one hour and is rejected
        // below.
        val durationInMillis = (toDate.timeInMillis - fromDate.timeInMillis) % 86400000
        var duration = durationInMillis
        val hours = TimeUnit.MILLISECONDS.toHours(duration)
        duration -= hours * 60 * 60 * 1000
        val minutes = TimeUnit.MILLISECONDS.toMinutes(duration + 1)
        // A range of exactly zero passes this check and sets eventDuration to 0, so the error then
        // comes from saveEvent as ShowErrorTimeMissing; the text below also drops the parentheses.
        if (hours < 0 || minutes < 0) {
            mCalendarCommand.value = Event(CalendarEventDetailsCommand.ShowErrorTimePicker)
            return
        }
        eventDuration = durationInMillis
        Log.d(TAG, " " + hours + " h : " + minutes + " m")
        val stringBuilder: StringBuilder = StringBuilder()
        val formattedToTime = formattedTime(toDate.timeInMillis, dateHelper.is24HourFormat())
        val formattedFromTime = formattedTime(fromDate.timeInMillis, dateHelper.is24HourFormat())
        // With the times formatted as 22:00 and 01:30, this builds "22:00 - 01:30(3h 30m)", with
        // no space before the parenthesis.
        stringBuilder.append("$formattedFromTime - $formattedToTime")
        if (hours > 0 || minutes > 0) stringBuilder.append("(")
        if (hours > 0) stringBuilder.append("" + hours + "h ")
        if (minutes > 0) stringBuilder.append("" + minutes + "m")
        if (hours > 0 || minutes > 0) stringBuilder.append(")")
        mCalendarCommand.value =
            Event(CalendarEventDetailsCommand.AssignEventTimeRange(stringBuilder.toString()))
        if (eventFromNotification){
            compareTwoEvents(mainEvent!!, editedEvent!!.copy(eventStartTime = eventCalendar.timeInMillis, eventDuration = eventDuration))
        }
    }

    /**
     * Must run before setEventEndTime: it copies eventCalendar into fromDate and toDate, which
     * also undoes any next-day shift left on toDate by an earlier end pick.
     */
    fun setEventStartTime(hour: Int, minute: Int){
        eventCalendar[Calendar.HOUR_OF_DAY] = hour
        eventCalendar[Calendar.MINUTE] = minute
        fromDate.timeInMillis = eventCalendar.timeInMillis
        toDate.timeInMillis = eventCalendar.timeInMillis
        fromDate[Calendar.HOUR_OF_DAY] = hour
        fromDate[Calendar.MINUTE] = minute
    }

    /**
     * Comparing the snapshot with a copy of itself always reports no edit at first and seeds
     * editedEvent, which the later setters then change.
     */
    fun getEventFromNotification(event: CalendarEvents){
        mainEvent = event.copy()
        eventFromNotification = true
        compareTwoEvents(mainEvent!!, mainEvent!!.copy())
    }

    companion object {
        private const val TAG = "EditCalendarViewModel"
    }

}
