/*
 * Runs the app's startup once for the class through StartApp and checks the SDK against
 * ElnezoStubServer. The server must see the settings, coverage and GAID calls in that order, and
 * the GAID body must carry the device's advertising id. The test then grants location permission,
 * gives consent and enables collection. It feeds a location through the shadow LocationManager,
 * waits for the flush job, and runs FlushService by hand so that the server receives the
 * coordinates.
 */
package com.elnezo.cuebiqsdk

import android.Manifest
import android.app.job.JobScheduler
import android.location.Location
import android.location.LocationManager
import com.elnezo.cuebiqsdk.models.consent.Coverage
import com.elnezo.cuebiqsdk.models.consent.PrivacyApplicability
import com.elnezo.cuebiqsdk.service.FlushService
import com.elnezo.server.ElnezoStubServer
import com.pelririx.android.stats.StatsTestSupport.waitFor
import info.myapp.allemailaccess.PlayServicesDevice
import info.myapp.allemailaccess.StartApp
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standins.StandIns

/**
 * README's start with its stand-ins: the location-data SDK's settings, coverage and id sync, then
 * the collection and flush of a location the device reports, reach the server.
 */
@RunWith(RobolectricTestRunner::class)
class ElnezoStartTest {
    companion object {
        @BeforeClass
        @JvmStatic
        fun start() {
            StartApp.startStandIns()
            // The stub reports this country. The coverage assertion below expects the result to be
            // Open(Applicable).
            StandIns.get<ElnezoStubServer>().localCountry = "IT"
        }

        @AfterClass
        @JvmStatic
        fun stop() = StartApp.stopStandIns()
    }

    @Test
    fun settingsCoverageAndIdSyncThenAReportedLocationIsCollectedAndFlushed() {
        val app = RuntimeEnvironment.getApplication()
        val server = StandIns.get<ElnezoStubServer>()
        // The startup calls run in the background, so waitFor polls until the GAID body arrives.
        waitFor("id sync") { server.gaidBodies.isNotEmpty() }
        assertTrue(server.gaidBodies.single().contains(PlayServicesDevice.service!!.id))
        // paths records every request in order, so exactly these three means startup made no other
        // call.
        assertEquals(listOf("/settings", "/coverage", "/gaid"), server.paths.toList())
        assertEquals(Coverage.Open(PrivacyApplicability.Applicable), status().consent.coverage)

        // Fine location is granted before consent and collection are switched on.
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        ElnezoSDK.userUpdatedConsentGranting(true, ElnezoSDK.RegulationConsentFlow.SETTINGS, "text")
        ElnezoSDK.setDataCollectionEnabled(true)
        awaitSdk()
        val location = Location(LocationManager.NETWORK_PROVIDER).apply { latitude = 45.5; longitude = 9.2; time = 1_000 }
        // simulateLocation delivers the location to listeners registered with the shadow
        // LocationManager.
        shadowOf(app.getSystemService(LocationManager::class.java)).simulateLocation(location)
        waitFor("flush job") { app.getSystemService(JobScheduler::class.java).allPendingJobs.isNotEmpty() }
        // Nothing runs the scheduled job here, so the test builds FlushService and calls
        // onStartJob itself.
        Robolectric.buildService(FlushService::class.java).create().get().onStartJob(null)
        waitFor("flush") { server.flushBodies.isNotEmpty() }
        // single() also checks that exactly one flush request reached the server.
        assertTrue(server.flushBodies.single().contains("45.5"))
    }
}
