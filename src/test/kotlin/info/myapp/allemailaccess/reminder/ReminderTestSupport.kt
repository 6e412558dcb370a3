/*
 * Shared helpers for the reminder tests. startMain launches SplashActivity and replays the
 * activity it starts into MainActivity, or uses a given intent instead. idle and waitUntil run the
 * main looper so results of background work are delivered. grantLocationAndNotifications grants
 * every permission the reminder sheet checks. sheetFragment and storedReminders read the sheet's
 * current fragment and the stored reminders.
 */
package info.myapp.allemailaccess.reminder

import android.Manifest
import android.content.Intent
import android.os.Looper
import androidx.fragment.app.Fragment
import info.myapp.allemailaccess.R
import info.myapp.allemailaccess.presentation.main.ui.MainActivity
import info.myapp.allemailaccess.presentation.splash.ui.SplashActivity
import info.myapp.allemailaccess.reminder.domain.model.EmailReminder
import info.myapp.allemailaccess.reminder.domain.repository.RemindersRepository
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertTrue
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Starts the app as its launcher does and reaches MainActivity, with the reminder sheet in it. */
fun startMain(intent: Intent? = null): MainActivity {
    val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
    // Advances the main looper by 2100 ms of virtual time, so anything the splash posts within
    // that window runs before its started activity is read.
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100))
    val next = shadowOf(splash).nextStartedActivity
    // A given intent, such as a notification tap, replaces the one the splash started, but the
    // splash still runs first.
    val main = Robolectric.buildActivity(MainActivity::class.java, intent ?: next).setup().get()
    idle()
    return main
}

fun grantLocationAndNotifications() = shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
    Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_BACKGROUND_LOCATION,
    Manifest.permission.POST_NOTIFICATIONS
)

fun idle() = shadowOf(Looper.getMainLooper()).idle()

/** Runs the main looper until [done] holds (work on Room's and the IO threads lands there). */
fun waitUntil(done: () -> Boolean) {
    // Polls up to 100 times, sleeping 50 ms between tries, so background threads get about 5 s of
    // real time. The final assert reports a timeout as a test failure.
    repeat(100) {
        idle()
        if (done()) return
        Thread.sleep(50)
    }
    assertTrue("condition not reached", done())
}

/**
 * Returns null while the container holds no fragment.
 */
fun MainActivity.sheetFragment(): Fragment? = supportFragmentManager.findFragmentById(R.id.fragment_container)

/**
 * Takes only the first emission of the repository's flow, the list as it stands now.
 */
fun storedReminders(): List<EmailReminder> =
    runBlocking { GlobalContext.get().get<RemindersRepository>().getAllReminders().first() }
