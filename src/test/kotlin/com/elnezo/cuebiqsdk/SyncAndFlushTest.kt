/*
 * Tests against a running ElnezoStubServer that knows "app-key": flush retry timing, settings sync
 * with ETags, and how GAID changes are reported. Each test starts from freshSdk pointed at this
 * server, and the server is stopped afterwards. The flush test replaces the date and random
 * functions in current so the retry time is fixed. The GAID tests seed the stored consent, run
 * initialisation, and then poll the bodies the server recorded.
 */
package com.elnezo.cuebiqsdk

import com.elnezo.cuebiqsdk.api.concrete.sync.SDKSettingsResponseAction
import com.elnezo.cuebiqsdk.api.concrete.sync.SyncSDKSettingsClient
import com.elnezo.cuebiqsdk.kotlinfeat.extension.addHours
import com.elnezo.cuebiqsdk.models.collection.Category
import com.elnezo.cuebiqsdk.models.collection.Coordinates
import com.elnezo.cuebiqsdk.models.consent.Coverage
import com.elnezo.cuebiqsdk.models.consent.GAID
import com.elnezo.cuebiqsdk.models.consent.PrivacyApplicability
import com.elnezo.cuebiqsdk.models.consent.SynchronizedGAID
import com.elnezo.cuebiqsdk.models.flush.FlushState
import com.elnezo.cuebiqsdk.models.flush.canFlush
import com.elnezo.cuebiqsdk.storage.accessor.SDKStatusAccessor
import com.elnezo.cuebiqsdk.usecase.flush.FlushUseCase
import com.elnezo.cuebiqsdk.usecase.init.InitializationUseCase
import com.elnezo.server.ElnezoStubServer
import java.util.Date
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class SyncAndFlushTest {
    private val server = ElnezoStubServer(apps = mapOf("app-key" to "info.myapp.allemailaccess"))

    @Before
    fun setUp() {
        freshSdk(server)
    }

    @After
    fun tearDown() = server.stop()

    /**
     * Builds a location at lat with longitude 9.0, accuracy 10 and the current date; the remaining
     * fields are zero.
     */
    private fun location(lat: Double) = Category.Location(Coordinates(lat, 9.0), 10f, 0.0, 0f, 0, Date())

    /**
     * Polls every 20 ms for up to 5 s and returns quietly on timeout, so a miss shows up as a
     * failure of the assertion that follows.
     */
    private fun waitFor(condition: () -> Boolean) {
        val end = System.currentTimeMillis() + 5_000
        while (!condition() && System.currentTimeMillis() < end) Thread.sleep(20)
    }

    @Test
    fun refusedFlushKeepsInfosAndRetriesOnlyAfterTheDrawnHours() {
        // Stores coverage Open(NotApplicable) and the app key the server knows before consent is
        // given.
        SDKStatusAccessor.standard.modify {
            it.copy(consent = it.consent.copy(coverage = Coverage.Open(PrivacyApplicability.NotApplicable)),
                settings = it.settings.copy(appSettings = it.settings.appSettings.copy(appKey = "app-key")))
        }
        SDKCore.getStandardIfInitialized()!!.userUpdateConsent(true, ElnezoSDK.RegulationConsentFlow.SETTINGS, "t")
        val now = Date()
        // Freezes the clock at now and makes every random draw return 3, so the retry time is
        // exactly now plus 3 hours.
        current = current.copy(date = { now }, randomNumberBetween = { _, _ -> 3 })
        // Collects one location, which leaves one info to flush.
        SDKCore.getStandardIfInitialized()!!.executeCollectionAndFlush(listOf(location(45.0)))
        server.refuseFlushes = true

        // The refused flush returns Failure, sets Retrying(now + 3 h) and keeps the single info.
        // canFlush stays false until that time.
        assertTrue(FlushUseCase.standard.flush() is com.elnezo.cuebiqsdk.kotlinfeat.QTry.Failure)
        assertEquals(FlushState.Retrying(now.addHours(3)), status().flushState)
        assertEquals(1, SDKStatusAccessor.standard.infoList.read().success()!!.list.size)
        assertFalse(status().flushState.canFlush())

        // Moving the clock to now + 4 h passes the retry time, so the next call flushes again and
        // the flush state ends as Pending.
        current = current.copy(date = { now.addHours(4) })
        server.refuseFlushes = false
        SDKCore.getStandardIfInitialized()!!.executeCollectionAndFlush(emptyList())
        assertTrue(status().flushState is FlushState.Pending)
    }

    @Test
    fun unchangedSettingsAreAnsweredNotModified() {
        // The first call, with no ETag, receives new settings that carry an eTag.
        val first = SyncSDKSettingsClient.standard.executeCall("app-key", "gaid-1", null).success()
        val eTag = (first as SDKSettingsResponseAction.NewSDKSettingsToSave).sdkSettings.eTag
        // Sending that eTag back returns UpdateSDKSettingsExpiration instead of new settings.
        assertEquals(SDKSettingsResponseAction.UpdateSDKSettingsExpiration,
            SyncSDKSettingsClient.standard.executeCall("app-key", "gaid-1", eTag).success())
    }

    @Test
    fun changedGaidSendsThePreviousOneAsDisabled() {
        // The store holds gaid-0 as already sent, while freshSdk's contextual reports gaid-1, so
        // initialisation sees a changed id.
        SDKStatusAccessor.standard.modify {
            it.copy(consent = it.consent.copy(gaid = GAID.Available("gaid-0", GAID.Status.Enabled),
                serverSynchronizationStatus = it.consent.serverSynchronizationStatus.copy(SynchronizedGAID.Sent)))
        }
        InitializationUseCase.standard.executeInitialization()
        // Two bodies are expected: the new gaid-1 first, then gaid-0 marked Disabled.
        waitFor { server.gaidBodies.size == 2 }
        assertTrue(server.gaidBodies[0].contains("gaid-1") && server.gaidBodies[1].contains("gaid-0"))
        assertTrue(server.gaidBodies[1].contains("Disabled"))
    }

    @Test
    fun anIdChangedAgainBeforeTheSyncDisablesTheOneTheServerHas() {
        SDKStatusAccessor.standard.modify {
            // gaid-0b was never sent, and the server still holds gaid-0, which is recorded as the
            // previous id.
            it.copy(consent = it.consent.copy(gaid = GAID.Available("gaid-0b", GAID.Status.Enabled),
                serverSynchronizationStatus = it.consent.serverSynchronizationStatus.copy(SynchronizedGAID.PreviousAndCurrentShouldBeSend("gaid-0"))))
        }
        InitializationUseCase.standard.executeInitialization()
        waitFor { server.gaidBodies.size == 2 }
        // The second body disables gaid-0, the id the server knows, and does not contain gaid-0b.
        assertTrue(server.gaidBodies[1].contains("gaid-0") && !server.gaidBodies[1].contains("gaid-0b"))
    }
}
