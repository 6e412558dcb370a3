/*
 * Exercises the SDK's public calls, which run on its executor. Each test starts from freshSdk with
 * coverage set to Open(Applicable), calls ElnezoSDK, and then uses awaitSdk to wait for the queued
 * work before reading status(). The tests cover first-call initialisation, consent stored with its
 * flow and text, and the collection switch attaching and detaching the location receiver. They
 * also cover a location delivered through CoverageReceiver: it is stored, it schedules one flush
 * job, and it is removed when consent is withdrawn.
 */
package com.elnezo.cuebiqsdk

import android.content.Context
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import com.elnezo.cuebiqsdk.models.consent.Coverage
import com.elnezo.cuebiqsdk.models.consent.PrivacyApplicability
import com.elnezo.cuebiqsdk.models.consent.RegulationStatus
import com.elnezo.cuebiqsdk.receiver.CoverageReceiver
import com.elnezo.cuebiqsdk.storage.accessor.SDKStatusAccessor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class ElnezoSDKTest {
    private lateinit var app: Context

    @Before
    fun setUp() {
        app = freshSdk()
        // Every test starts with coverage Open(Applicable) written into the stored status.
        SDKStatusAccessor.standard.modify { it.copy(consent = it.consent.copy(coverage = Coverage.Open(PrivacyApplicability.Applicable))) }
    }

    @Test
    fun firstApiCallInitializesTheSdkFromTheManifest() {
        // Clearing the initialised flag and both holders makes the next API call initialise from
        // scratch. The serverUrl checked below therefore comes from that initialisation and not
        // from the URL freshSdk set.
        Global.isInitialized = false
        arCurrentContextual.set(null)
        arCurrentInjected.set(null)
        ElnezoSDK.userUpdatedConsentGranting(true, ElnezoSDK.RegulationConsentFlow.EXPANSION_NOTICE, "text")
        // Waits until the executor has run the call queued above. Results of ElnezoSDK calls are
        // read only after this.
        awaitSdk()
        assertEquals("http://127.0.0.1:8089/", currentInjected.serverUrl())
        assertEquals(ElnezoSDK.RegulationConsentFlow.EXPANSION_NOTICE,
            (status().consent.regulationConsent.regulationStatus as RegulationStatus.Answered).metadata.consentFlow)
    }

    @Test
    fun consentAndCollectionSwitchDriveTheLocationReceiver() {
        // The consent text and flow given here are stored on the Answered status, and the
        // assertions read them back.
        ElnezoSDK.userUpdatedConsentGranting(true, ElnezoSDK.RegulationConsentFlow.SETTINGS, "consent text")
        ElnezoSDK.setDataCollectionEnabled(true)
        awaitSdk()
        val answered = status().consent.regulationConsent.regulationStatus as RegulationStatus.Answered
        assertEquals(RegulationStatus.AnswerType.Granted, answered.answerType)
        assertEquals("consent text", answered.metadata.consentText)
        // With consent granted and collection on, the contextual holder must have the location
        // receiver attached.
        assertTrue(currentContextual.isLocationReceiverAttached())

        ElnezoSDK.setDataCollectionEnabled(false)
        awaitSdk()
        assertFalse(currentContextual.isLocationReceiverAttached())
        // Turning collection off detaches the receiver but keeps shouldAttachIfAllowed true in the
        // stored status.
        assertTrue(status().receiverStatus.shouldAttachIfAllowed)
    }

    @Test
    fun receivedLocationIsCollectedAndWithdrawnConsentDropsIt() {
        ElnezoSDK.userUpdatedConsentGranting(true, ElnezoSDK.RegulationConsentFlow.CONSENT_NOTICE, "t")
        awaitSdk()
        val location = Location(LocationManager.NETWORK_PROVIDER).apply { latitude = 45.0; longitude = 9.0; time = 1_000 }
        // Calls onReceive directly, with the location under KEY_LOCATION_CHANGED, which is the
        // extra the platform uses for location updates delivered by intent.
        CoverageReceiver().onReceive(app, Intent(app, CoverageReceiver::class.java).putExtra(LocationManager.KEY_LOCATION_CHANGED, location))
        awaitSdk()
        val infos = SDKStatusAccessor.standard.infoList.read().success()!!.list
        // Exactly one info must be stored: a Location whose latitude matches 45.0 with a delta of
        // 0.
        assertEquals(45.0, (infos.single().category as com.elnezo.cuebiqsdk.models.collection.Category.Location).coordinates.latitude, 0.0)
        // The collection also schedules exactly one pending job for FlushService.
        assertEquals(1, app.getSystemService(android.app.job.JobScheduler::class.java).allPendingJobs.count { it.service.className == com.elnezo.cuebiqsdk.service.FlushService::class.java.name })

        // Withdrawing consent empties the stored info list.
        ElnezoSDK.userUpdatedConsentGranting(false, ElnezoSDK.RegulationConsentFlow.SETTINGS, "t")
        awaitSdk()
        assertTrue(SDKStatusAccessor.standard.infoList.read().success()!!.list.isEmpty())
    }

    @Test
    fun locationIsNotCollectedWithoutConsent() {
        val location = Location(LocationManager.NETWORK_PROVIDER).apply { latitude = 1.0; longitude = 2.0 }
        // With no consent answer the location is dropped. The check passes whether the read fails
        // or returns an empty list.
        CoverageReceiver().onReceive(app, Intent().putExtra(LocationManager.KEY_LOCATION_CHANGED, location))
        awaitSdk()
        assertTrue(SDKStatusAccessor.standard.infoList.read().getOrNull()?.list.isNullOrEmpty())
    }
}
