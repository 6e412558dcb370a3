/*
 * Shared helpers for the calendar tests: the app context, looper idling, activity launchers, and
 * event building and storing through IEventRepository from Koin. They also read scheduled calendar
 * alarms and bind RecyclerView rows by hand. Times are epoch milliseconds in the default time
 * zone, and day values sit at midnight.
 */
package info.myapp.allemailaccess.calendar

import android.app.AlarmManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import info.myapp.allemailaccess.calendar.alarmManager.EventsAlarmReceiver
import info.myapp.allemailaccess.calendar.data.model.CalendarEvents
import info.myapp.allemailaccess.calendar.data.repos.IEventRepository
import info.myapp.allemailaccess.calendar.ui.CalendarEventDetailsActivity
import info.myapp.allemailaccess.presentation.main.ui.MainActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import java.util.Calendar

val context: Context get() = ApplicationProvider.getApplicationContext()

/**
 * Each of five rounds sleeps 60 ms of real time, then advances the main looper 60 ms. This lets
 * background work post back to the main thread before the caller asserts.
 */
fun idle() = repeat(5) {
    Thread.sleep(60)
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(60))
}

/**
 * Idles after setup, so work queued during launch has run before the activity is returned.
 */
fun startMain(intent: Intent? = null): MainActivity =
    Robolectric.buildActivity(MainActivity::class.java, intent).setup().get().also { idle() }

fun openEditor(event: CalendarEvents, fromNotification: Boolean = false): CalendarEventDetailsActivity =
    Robolectric.buildActivity(CalendarEventDetailsActivity::class.java, Intent(context, CalendarEventDetailsActivity::class.java)
        .putExtra("event", event).putExtra("notification", fromNotification)).setup().get().also { idle() }

fun today(): Long = Calendar.getInstance().setMidnight().timeInMillis

fun tomorrow(): Long = today() + 24 * 3600_000L

fun storeEvent(title: String, date: Long = today(), startHour: Int = 9): CalendarEvents {
    // Id 0 lets the repository assign one. The start is startHour hours after date and lasts one
    // hour; today with the default hour 9 starts at 09:00.
    val event = CalendarEvents(0, title, date + startHour * 3600_000L, 3600_000L, date, "", "Event")
    val id = runBlocking(Dispatchers.IO) { GlobalContext.get().get<IEventRepository>().addEvent(event) }
    // The returned id replaces 0, so the result equals the stored row.
    return event.copy(eventId = id.toInt())
}

fun storedEvents() = runBlocking(Dispatchers.IO) { GlobalContext.get().get<IEventRepository>().getAllEvents().first() }

/**
 * Keeps only alarms whose PendingIntent targets EventsAlarmReceiver, so other scheduled alarms are
 * not counted.
 */
fun calendarAlarms() = shadowOf(context.getSystemService(AlarmManager::class.java)).scheduledAlarms
    .filter { shadowOf(it.operation).savedIntent.component?.className == EventsAlarmReceiver::class.java.name }

@Suppress("UNCHECKED_CAST")
fun <H : RecyclerView.ViewHolder> bound(list: RecyclerView, position: Int): H {
    val adapter = list.adapter as RecyclerView.Adapter<H>
    // Creates and binds a holder directly rather than waiting for layout; the holder is never
    // attached to the list.
    return adapter.createViewHolder(list, adapter.getItemViewType(position)).also { adapter.bindViewHolder(it, position) }
}
