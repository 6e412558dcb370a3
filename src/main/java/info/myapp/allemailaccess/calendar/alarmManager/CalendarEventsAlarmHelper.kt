/*
 * Sets and cancels one broadcast alarm per calendar event and clears the notification posted for
 * it. The event id is both the PendingIntent request code and the notification id, so setAlarm,
 * cancelAlarm and cancelNotification all reach the same entries for one event.
 */
package info.myapp.allemailaccess.calendar.alarmManager

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationManagerCompat
import info.myapp.allemailaccess.calendar.data.model.CalendarEvents

/**
 * One alarm per event, at its start time, keyed by the event id; it wakes EventsAlarmReceiver.
 */
object CalendarEventsAlarmHelper : AlarmManagerBase() {
    const val EXTRA_EVENT_ID = "event_id"

    fun setAlarm(context: Context, event: CalendarEvents) {
        // An event that has already started gets no alarm.
        if (event.eventStartTime <= System.currentTimeMillis()) return
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        // AlarmManager.set may deliver the alarm somewhat late, because the system batches inexact
        // alarms.
        alarmManager.set(AlarmManager.RTC_WAKEUP, event.eventStartTime, alarmIntent(context, event.eventId))
    }

    fun cancelAlarm(context: Context, eventId: Int) {
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        alarmManager.cancel(alarmIntent(context, eventId))
    }

    fun cancelNotification(context: Context, eventId: Int) {
        NotificationManagerCompat.from(context).cancel(eventId)
    }

    /**
     * The same request code and intent give the same PendingIntent, so setting an event again
     * replaces its alarm and cancelAlarm finds it; FLAG_UPDATE_CURRENT refreshes the extra.
     */
    private fun alarmIntent(context: Context, eventId: Int): PendingIntent = PendingIntent.getBroadcast(
        context, eventId,
        Intent(context, EventsAlarmReceiver::class.java).putExtra(EXTRA_EVENT_ID, eventId),
        PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
    )
}
