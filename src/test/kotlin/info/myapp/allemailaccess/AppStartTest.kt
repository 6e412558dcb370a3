/*
 * Launches SplashActivity and checks that, once the main looper has advanced past two seconds, it
 * starts MainActivity and finishes itself. The captured intent then builds a MainActivity whose
 * layout includes the drawer.
 */
package info.myapp.allemailaccess

import android.os.Looper
import info.myapp.allemailaccess.presentation.main.ui.MainActivity
import info.myapp.allemailaccess.presentation.splash.ui.SplashActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class AppStartTest {

    @Test
    fun splashOpensMainActivityAfterTwoSeconds() {
        assertNotNull(AllEmailAccessApplication.getInstance())
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        // 2100 ms is just past the two-second delay, so the delayed start has run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100))
        val next = shadowOf(splash).nextStartedActivity
        assertEquals(MainActivity::class.java.name, next.component?.className)
        assertTrue(splash.isFinishing)
        // Built from the intent the splash started, as the system would.
        val main = Robolectric.buildActivity(MainActivity::class.java, next).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        assertNotNull(main.findViewById(R.id.drawer_layout))
    }
}
