/*
 * Start helpers for the template tests. startMain goes through SplashActivity to the MainActivity
 * it opens, as a launch does. idleUntil alternates running the main looper with short real sleeps
 * until a condition holds or a timeout passes. It returns false on timeout instead of failing, so
 * callers decide with assertTrue.
 */
package info.myapp.allemailaccess.templates

import android.os.Looper
import info.myapp.allemailaccess.presentation.main.ui.MainActivity
import info.myapp.allemailaccess.presentation.splash.ui.SplashActivity
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Starts the app as a user does: splash, then the MainActivity it opens. */
fun startMain(): MainActivity {
    val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
    shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100))
    val next = shadowOf(splash).nextStartedActivity
    // idleUntil { true } runs the looper once and returns at once.
    return Robolectric.buildActivity(MainActivity::class.java, next).setup().get().also { idleUntil { true } }
}

/** Lets background work (Room, IO dispatcher) finish and the main looper run, until [done]. */
fun idleUntil(timeoutMs: Long = 5000, done: () -> Boolean): Boolean {
    val end = System.currentTimeMillis() + timeoutMs
    while (true) {
        shadowOf(Looper.getMainLooper()).idle()
        if (done()) return true
        // The condition is checked before the deadline, so a result that arrives on the last pass
        // still counts.
        if (System.currentTimeMillis() > end) return false
        Thread.sleep(20)
    }
}
