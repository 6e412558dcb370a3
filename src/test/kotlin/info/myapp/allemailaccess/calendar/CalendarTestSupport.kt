package info.myapp.allemailaccess.calendar

import android.content.Intent
import android.os.Looper
import info.myapp.allemailaccess.calendar.data.model.CalendarEvents
import info.myapp.allemailaccess.calendar.data.repos.IEventRepository
import info.myapp.allemailaccess.presentation.main.ui.MainActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.runBlocking
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import java.util.Calendar

/** Lets the main looper run, giving Room and the IO coroutines time to answer. */
fun idle(millis: Long = 300) {
    repeat(5) {
        Thread.sleep(millis / 5)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis / 5))
    }
}

fun startMain(intent: Intent? = null): MainActivity =
    Robolectric.buildActivity(MainActivity::class.java, intent).setup().get().also { idle() }

fun today(): Long = Calendar.getInstance().setMidnight().timeInMillis

/** Stores an event through the app's own repository (Room's RemindersDatabase). */
fun storeEvent(title: String, date: Long = today(), startHour: Int = 9): CalendarEvents {
    val event = CalendarEvents(0, title, date + startHour * 3600_000L, 3600_000L, date, "", "Event")
    val id = runBlocking(Dispatchers.IO) { GlobalContext.get().get<IEventRepository>().addEvent(event) }
    return event.copy(eventId = id.toInt())
}
