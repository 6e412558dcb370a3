package info.myapp.allemailaccess.calendar

import android.app.AlarmManager
import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import info.myapp.allemailaccess.R
import info.myapp.allemailaccess.calendar.alarmManager.CalendarEventsAlarmHelper
import info.myapp.allemailaccess.calendar.alarmManager.EventsAlarmReceiver
import info.myapp.allemailaccess.calendar.data.model.CalendarEvents
import info.myapp.allemailaccess.calendar.data.repos.IEventRepository
import info.myapp.allemailaccess.calendar.ui.CalendarEventDetailsActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class CalendarEventEditorTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()
    private val tomorrow = today() + 24 * 3600_000L

    @After fun stopApp() = stopKoin()

    private fun stored() = runBlocking(Dispatchers.IO) { GlobalContext.get().get<IEventRepository>().getAllEvents().first() }

    private fun open(event: CalendarEvents) = Robolectric.buildActivity(CalendarEventDetailsActivity::class.java,
        Intent(context, CalendarEventDetailsActivity::class.java).putExtra("event", event)).setup().get().also { idle() }

    private fun alarms() = shadowOf(context.getSystemService(AlarmManager::class.java)).scheduledAlarms
        .filter { shadowOf(it.operation).savedIntent.component?.className == EventsAlarmReceiver::class.java.name }

    @Test
    fun newEventOnTheAgendaDayIsSavedWithItsAlarm() {
        startMain()
        val editor = open(CalendarEvents(-1, "", tomorrow, 3600_000L, tomorrow, "", "Event"))
        assertEquals(getFormattedCalendarDate(tomorrow), editor.findViewById<TextView>(R.id.event_date_time_tv).text.toString())
        editor.findViewById<EditText>(R.id.event_tile_tv).setText("Standup")
        editor.findViewById<EditText>(R.id.calendar_description_et).setText("Room 4")
        editor.findViewById<View>(R.id.calendar_btn_save).performClick()
        idle()

        val saved = stored().single()
        assertEquals(listOf("Standup", "Room 4"), listOf(saved.eventTitle, saved.eventDescription))
        assertEquals(tomorrow, saved.eventDate)
        assertEquals(3600_000L, saved.eventDuration)
        assertTrue(editor.isFinishing)
        assertEquals(listOf(saved.eventStartTime), alarms().map { it.triggerAtTime })
    }

    @Test
    fun editedEventIsUpdatedInPlace() {
        startMain()
        val event = storeEvent("Lunch", tomorrow, 12)
        val editor = open(event)
        assertEquals("Lunch", editor.findViewById<EditText>(R.id.event_tile_tv).text.toString())
        editor.findViewById<EditText>(R.id.event_tile_tv).setText("Late lunch")
        editor.findViewById<View>(R.id.calendar_btn_save).performClick()
        idle()
        assertEquals(listOf(event.copy(eventTitle = "Late lunch")), stored())
    }

    @Test
    fun deleteAsksFirstThenRemovesTheEventAndItsAlarm() {
        startMain()
        val event = storeEvent("Gym", tomorrow, 18)
        CalendarEventsAlarmHelper.setAlarm(context, event)
        assertEquals(1, alarms().size)
        val editor = open(event)
        editor.findViewById<View>(R.id.calendar_btn_cancel).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<View>(R.id.dialog_calendar_negative).performClick()
        assertEquals(listOf(event), stored())

        editor.findViewById<View>(R.id.calendar_btn_cancel).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.dialog_calendar_positive).performClick()
        idle()
        assertEquals(emptyList<CalendarEvents>(), stored())
        assertEquals(0, alarms().size)
        assertTrue(editor.isFinishing)
    }
}
