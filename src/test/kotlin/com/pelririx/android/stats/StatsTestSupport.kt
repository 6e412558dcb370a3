/*
 * Resets and observes the stats SDK's process-wide state so Robolectric tests can run one after
 * another. freshSdk must be called before a test touches the SDK. It drops the cached database and
 * prefs in StatsUtils and the registered analytics callback, so the next access rebuilds them.
 * listen, firebaseNames and storedEvents let tests watch the two outputs: forwarded analytics
 * events and stored rows. waitFor turns asynchronous work into a bounded poll.
 */
package com.pelririx.android.stats

import android.content.Context
import android.os.Bundle
import android.os.Looper
import androidx.test.core.app.ApplicationProvider
import androidx.work.Configuration
import androidx.work.WorkManager
import app.net.ConfigRequestState
import com.pelririx.android.stats.events.Event
import kotlinx.coroutines.runBlocking
import org.junit.Assert.fail
import org.robolectric.Shadows.shadowOf
import stats.tasks.SdkState

/** Fresh SDK state for each test: the SDK keeps its prefs, database and state in singletons. */
object StatsTestSupport {
    /**
     * A synchronized list because the listener may add entries from SDK worker threads while the
     * test thread reads.
     */
    val firebaseEvents: MutableList<Pair<String, Bundle>> = java.util.Collections.synchronizedList(mutableListOf())

    fun freshSdk(): Context {
        val context = ApplicationProvider.getApplicationContext<Context>()
        // WorkManager.initialize throws if called twice in one process, so it runs only on the
        // first call.
        if (!WorkManager.isInitialized()) WorkManager.initialize(context, Configuration.Builder().build())
        PelririxStats.sdkState = SdkState.NOT_INITIALISED
        ConfigRequestState.configDispatching = false
        ConfigRequestState.statsDispatching = false
        // Setting these static fields to null makes StatsUtils open a new database and prefs on
        // its next use, instead of reusing those from an earlier test.
        listOf("dbInstance", "localPrefs").forEach { name ->
            StatsUtils::class.java.getDeclaredField(name).apply { isAccessible = true }.set(null, null)
        }
        firebaseEvents.clear()
        // The app's start registered its own listener; these tests register theirs as the app would.
        PelririxStats::class.java.getDeclaredField("firebaseEventCallback").apply { isAccessible = true }.set(null, null)
        return context
    }

    fun listen() = PelririxStats.listenToFirebaseEvents { name, bundle -> firebaseEvents.add(name to bundle) }

    /**
     * Copies the names while holding the list's lock, because iterating a synchronized list is not
     * guarded by the list itself.
     */
    fun firebaseNames() = synchronized(firebaseEvents) { firebaseEvents.map { it.first } }

    /**
     * Reads at most 1000 rows, which is more than any of these tests stores.
     */
    fun storedEvents(context: Context): List<Event> = runBlocking { StatsUtils.getDb(context).eventDao().getEvents(1000) }

    /**
     * Polls up to 1200 times, running pending main looper tasks before each check and sleeping 25
     * ms after a miss. That gives roughly 30 seconds before the test fails with the given label.
     */
    fun waitFor(what: String, condition: () -> Boolean) {
        repeat(1200) {
            shadowOf(Looper.getMainLooper()).idle()
            if (condition()) return
            Thread.sleep(25)
        }
        fail("timed out waiting for $what")
    }
}
