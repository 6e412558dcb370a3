/*
 * Runs the application's real start, with the server and device classes that StartApp provides,
 * once for the whole class and tears it down afterwards. It reads back what StatsServer recorded.
 * The test follows one run in order: the config handshake carrying the advertising id, then a
 * foreground DAU once an activity opens, then the local event store draining after the upload.
 */
package com.pelririx.android.stats

import com.pelririx.android.stats.StatsTestSupport.storedEvents
import com.pelririx.android.stats.StatsTestSupport.waitFor
import com.pelririx.android.stats.events.InternalEventKey
import info.myapp.allemailaccess.PlayServicesDevice
import info.myapp.allemailaccess.StartApp
import info.myapp.allemailaccess.presentation.splash.ui.SplashActivity
import org.junit.AfterClass
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import standins.StandIns
import statsserver.StatsServer

/** README's start with its stand-ins: the stats SDK's handshake, DAU and upload reach the server. */
@RunWith(RobolectricTestRunner::class)
class StatsStartTest {
    companion object {
        @BeforeClass
        @JvmStatic
        fun start() = StartApp.startStandIns()

        @AfterClass
        @JvmStatic
        fun stop() = StartApp.stopStandIns()
    }

    @Test
    fun handshakeWithTheAdvertisingIdThenTheForegroundDauIsUploaded() {
        val app = RuntimeEnvironment.getApplication()
        val server = StandIns.get<StatsServer>()
        // A non-blank config guid in prefs marks the handshake as done.
        waitFor("handshake") { StatsUtils.prefs(app).getCfgGuid().isNotBlank() }
        // The config request must carry the same id that PlayServicesDevice reports.
        assertTrue(server.configRequests.any { it.optString("advid") == PlayServicesDevice.service!!.id })
        // Opening the splash activity puts the app in the foreground, which is what leads to the
        // DAU event.
        Robolectric.buildActivity(SplashActivity::class.java).setup()
        waitFor("dau upload") { server.events.any { it.getString("name") == InternalEventKey.DAU.printableName } }
        // Uploaded events are expected to leave the local store, so it ends up empty.
        waitFor("store emptied") { storedEvents(app).isEmpty() }
    }
}
