/*
 * Background work for EventsAlarmReceiver. After a boot it reads the events from now on and sets
 * an alarm for each. When an alarm fires it loads that event and posts its notification. Both jobs
 * run on the IO dispatcher in viewModelScope and call onDone at the end, which is how the receiver
 * finishes its broadcast.
 */
package info.myapp.allemailaccess.calendar.alarmManager

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import info.myapp.allemailaccess.R
import info.myapp.allemailaccess.calendar.data.model.CalendarEvents
import info.myapp.allemailaccess.calendar.data.useCases.GetEventByIdUseCase
import info.myapp.allemailaccess.calendar.data.useCases.GetEventsFromDateUseCase
import info.myapp.allemailaccess.calendar.formattedTime
import info.myapp.allemailaccess.calendar.is24HourFormat
import info.myapp.allemailaccess.calendar.ui.CalendarEventDetailsActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch

class EventsAlarmReceiverViewModel(
    private val getEventsFromDateUseCase: GetEventsFromDateUseCase,
    private val getEventByIdUseCase: GetEventByIdUseCase,
    private val context: Context
) : ViewModel() {

    fun setUpcomingAlarms(onDone: () -> Unit) = viewModelScope.launch(Dispatchers.IO) {
        // first() takes the list as it stands and stops collecting; setAlarm itself skips any
        // event that has already started.
        getEventsFromDateUseCase(System.currentTimeMillis()).first().forEach {
            CalendarEventsAlarmHelper.setAlarm(context, it)
        }
        onDone()
    }

    fun showEventNotification(eventId: Int, onDone: () -> Unit) = viewModelScope.launch(Dispatchers.IO) {
        // Nothing is posted when the first result is null; onDone runs either way.
        getEventByIdUseCase(eventId.toLong()).first()?.let { notify(it) }
        onDone()
    }

    /**
     * Tapping the notification opens the event in the editor, which then returns to the calendar.
     */
    private fun notify(event: CalendarEvents) {
        // Channels exist only from Android 8.0; creating it again with the same id on every
        // notification leaves the existing channel in place.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            context.getSystemService(NotificationManager::class.java).createNotificationChannel(
                NotificationChannel(CHANNEL_ID, context.getString(R.string.calendar_events_channel), NotificationManager.IMPORTANCE_HIGH)
            )
        }
        // Passes the whole event and a notification flag to the editor activity, whose fragment
        // receives them as arguments.
        val open = Intent(context, CalendarEventDetailsActivity::class.java)
            .putExtra("event", event)
            .putExtra("notification", true)
            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        val is24Hour = is24HourFormat(context)
        val notification = NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(R.drawable.circle)
            .setContentTitle(event.eventTitle)
            .setContentText("${formattedTime(event.eventStartTime, is24Hour)} - ${formattedTime(event.eventStartTime + event.eventDuration, is24Hour)}")
            .setContentIntent(PendingIntent.getActivity(context, event.eventId, open, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE))
            .setAutoCancel(true)
            .build()
        // The notification id is the event id, the one
        // CalendarEventsAlarmHelper.cancelNotification clears; a second alarm for the same event
        // replaces its notification.
        NotificationManagerCompat.from(context).notify(event.eventId, notification)
    }

    companion object {
        private const val CHANNEL_ID = "calendar_events"
    }
}
