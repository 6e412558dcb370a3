/*
 * Follows a calendar alarm from scheduling to notification and on into the event editor.
 * CalendarEventsAlarmHelper puts a PendingIntent on AlarmManager, and the test sends it by hand.
 * The resulting notification is keyed by the event id and opens CalendarEventDetailsActivity. A
 * second test shows that only coming events get alarms, and that a boot broadcast restores them
 * from storage. The helpers idle, storeEvent and calendarAlarms come from CalendarTestSupport.
 */
package info.myapp.allemailaccess.calendar

import android.app.NotificationManager
import android.content.Intent
import android.view.View
import android.widget.EditText
import info.myapp.allemailaccess.R
import info.myapp.allemailaccess.calendar.alarmManager.CalendarEventsAlarmHelper
import info.myapp.allemailaccess.calendar.alarmManager.EventsAlarmReceiver
import info.myapp.allemailaccess.calendar.ui.CalendarEventDetailsActivity
import info.myapp.allemailaccess.presentation.main.ui.MainActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CalendarEventAlarmTest {

    @After fun stopApp() = stopKoin()

    @Test
    fun alarmPostsANotificationThatOpensTheEvent() {
        val event = storeEvent("Dentist", tomorrow(), 9)
        CalendarEventsAlarmHelper.setAlarm(context, event)
        // single() requires exactly one calendar alarm; sending its operation delivers it at once
        // instead of waiting for the trigger time.
        calendarAlarms().single().operation!!.send()
        val notifications = shadowOf(context.getSystemService(NotificationManager::class.java))
        // The notification may not be posted at once, so the looper is idled up to 50 times until
        // a notification with the event id appears.
        repeat(50) { if (notifications.getNotification(event.eventId) == null) idle() }

        val notification = notifications.getNotification(event.eventId)
        assertEquals("Dentist", shadowOf(notification).contentTitle)
        val open = shadowOf(notification.contentIntent).savedIntent
        val editor = Robolectric.buildActivity(CalendarEventDetailsActivity::class.java, open).setup().get()
        idle()
        assertEquals("Dentist", editor.findViewById<EditText>(R.id.event_tile_tv).text.toString())
        // Leaving without changes starts MainActivity with from_calender set; that extra leads
        // MainActivity to the month pager.
        editor.findViewById<View>(R.id.calendar_btn_cancel_without_change).performClick()
        val main = shadowOf(editor).nextStartedActivity
        assertEquals(MainActivity::class.java.name, main.component?.className)
        assertTrue(main.getBooleanExtra("from_calender", false))
    }

    @Test
    fun onlyComingEventsGetAlarmsWhichCancelAndReturnAfterReboot() {
        val past = storeEvent("Yesterday", today() - 24 * 3600_000L)
        val coming = storeEvent("Tomorrow", tomorrow())
        CalendarEventsAlarmHelper.setAlarm(context, past)
        CalendarEventsAlarmHelper.setAlarm(context, coming)
        // The past event gets no alarm, and the coming one triggers exactly at its start time.
        assertEquals(listOf(coming.eventStartTime), calendarAlarms().map { it.triggerAtTime })
        CalendarEventsAlarmHelper.cancelAlarm(context, coming.eventId)
        assertEquals(0, calendarAlarms().size)

        // After the alarm was cancelled, the boot broadcast makes EventsAlarmReceiver schedule the
        // coming event again from storage.
        context.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED).setClass(context, EventsAlarmReceiver::class.java))
        idle()
        assertEquals(listOf(coming.eventStartTime), calendarAlarms().map { it.triggerAtTime })
    }
}
