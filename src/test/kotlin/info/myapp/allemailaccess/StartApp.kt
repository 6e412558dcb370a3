/*
 * Walks the app's screens from the launcher intent and prints the visible texts of each screen. It
 * follows each activity's next started intent until none is started or a class repeats. The
 * class-level setup order matters: the servers start and deviceStart is set before Robolectric
 * creates the Application, because the flag is read in attachBaseContext and onCreate.
 */
package info.myapp.allemailaccess

import android.app.Activity
import android.content.Intent
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.AfterClass
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import standins.StandIns
import java.time.Duration

/**
 * README's start command: does a device's part under Robolectric. Before the app is created, every
 * stand-in server the app calls is brought up (StandIns), and the test host is asked for a
 * device's start (the manifest's content providers, Play services' ad-id service). The
 * Application comes from the manifest; the launcher activity starts, the splash's 2 s pass, and
 * every screen reached is printed with the texts it shows.
 */
@RunWith(RobolectricTestRunner::class)
class StartApp {
    companion object {
        @BeforeClass
        @JvmStatic
        fun startStandIns() {
            StandIns.start()
            TestAllEmailAccessApplication.deviceStart = true
        }

        @AfterClass
        @JvmStatic
        fun stopStandIns() = StandIns.stop()
    }

    @Test
    fun start() {
        val app = org.robolectric.RuntimeEnvironment.getApplication()
        val launch = app.packageManager.getLaunchIntentForPackage(app.packageName)!!
        var intent: Intent? = launch
        val seen = mutableSetOf<String>()
        // seen.add returns false for a class already shown, which stops the walk when screens lead
        // back to one another.
        while (intent != null && seen.add(intent.component!!.className)) {
            @Suppress("UNCHECKED_CAST")
            val type = Class.forName(intent.component!!.className) as Class<Activity>
            val activity = Robolectric.buildActivity(type, intent).setup().get()
            // 2100 ms covers the splash's 2 s delay, so the splash's next activity has already
            // been started when it is read.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100))
            println("== Screen: ${type.name}")
            texts(activity.window.decorView).forEach { println("   $it") }
            intent = shadowOf(activity).nextStartedActivity
        }
    }

    /**
     * Walks the views depth-first and skips any view that is not visible, along with all of its
     * children. Blank texts are dropped.
     */
    private fun texts(view: View): List<String> = when {
        view.visibility != View.VISIBLE -> emptyList()
        view is TextView -> listOf(view.text.toString()).filter { it.isNotBlank() }
        view is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }
}
