/*
 * Drives call handling end to end. Phone-state broadcasts are sent as the system would send them,
 * and the service they start is run. Results are checked through the phone state data, the started
 * activities and the external broadcast events. A local caller ID server answers number lookups,
 * and a stats server is started where a test needs one. Before each test, phone and notification
 * permissions are granted, the SDK setup calls run and the preferences singleton is reset; then
 * the caller ID server starts, and tearDown stops it.
 */
package com.calldorado.receivers

import android.Manifest
import android.app.Activity
import android.app.Application
import android.app.KeyguardManager
import android.content.Intent
import android.widget.LinearLayout
import android.widget.TextView
import android.telephony.TelephonyManager
import androidx.test.core.app.ApplicationProvider
import com.calldorado.Calldorado
import com.calldorado.CalldoradoApplication
import com.calldorado.android.R
import com.calldorado.optin.OptinApi
import com.calldorado.optin.OptinDialogActivity
import com.calldorado.optin.PreferencesManager
import com.calldorado.receivers.chain.AbstractReceiver
import com.calldorado.search.CallerIdServer
import com.calldorado.stats.SdkStatsServer
import com.calldorado.ui.aftercall.CallerIdActivity
import com.calldorado.util.IntentUtil
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController
import java.net.URI

@RunWith(RobolectricTestRunner::class)
class CallServiceTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()
    private lateinit var service: ServiceController<LegacyForegroundService>
    /**
     * Serves the loaded caller ID data on the port of the configured caller ID URL, so lookups
     * made during a call reach this server.
     */
    private val callerIds = CallerIdServer(CallerIdServer.load(), port(R.string.cdo_caller_id_server_url))

    /**
     * Reads the port from a URL string resource. URI.port is -1 when the URL names no port.
     */
    private fun port(setting: Int) = URI(app.getString(setting)).port

    @Before
    fun setUp() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.POST_NOTIFICATIONS)
        Calldorado.r(app)
        Calldorado.a(app, mapOf(Calldorado.Condition.EULA to true, Calldorado.Condition.PRIVACY_POLICY to true))
        PreferencesManager::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
        callerIds.start()
    }

    @After
    fun tearDown() = callerIds.stop()

    /** Sends the phone-state broadcast as the system does and runs the service that it starts. */
    private fun phoneState(state: String, number: String?) {
        val broadcast = Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, state)
        // The incoming number is added only when one is given; the idle broadcasts here carry
        // none.
        if (number != null) broadcast.putExtra("incoming_number", number)
        app.sendBroadcast(broadcast)
        // Draining the main looper delivers the broadcast, whose receiver starts the service.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        val started = shadowOf(app).nextStartedService
        // Every broadcast must start the legacy foreground service, otherwise the test fails here.
        assertEquals(LegacyForegroundService::class.java.name, started.component!!.className)
        // The service is created once per test and then reused, so state held in it carries from
        // ringing to idle, and each later broadcast only delivers a new start command.
        if (!::service.isInitialized) service = Robolectric.buildService(LegacyForegroundService::class.java, started).create()
        service.withIntent(started).startCommand(0, 1)
    }

    private fun awaitSearch() {
        val clientConfig = CalldoradoApplication.getInstance(app).getConfigs().getClientConfig()
        // Polls every 20 ms for up to five seconds until no search is running and a latest search
        // is stored. On timeout it returns without failing.
        val end = System.currentTimeMillis() + 5000
        while ((AbstractReceiver.searchActive || clientConfig.getLatestSearch() == null) && System.currentTimeMillis() < end) Thread.sleep(20)
    }

    /** A missed call from [number]; returns the aftercall screen it opens. */
    private fun missedCall(number: String): Activity {
        phoneState(TelephonyManager.EXTRA_STATE_RINGING, number)
        awaitSearch()
        phoneState(TelephonyManager.EXTRA_STATE_IDLE, null)
        // The idle broadcast opens the aftercall, and its recorded intent is built into a real
        // activity.
        return Robolectric.buildActivity(CallerIdActivity::class.java, shadowOf(app).nextStartedActivity).setup().get()
    }

    /** The app launches the opt-in with a new consent id, which the user leaves unanswered. */
    private fun updateConsent() = OptinApi.launchOptin(Robolectric.buildActivity(Activity::class.java).setup().get(), 2, arrayListOf())

    /**
     * Collects the names of the events sent with the external broadcast action, in the order they
     * were sent.
     */
    private fun events() = shadowOf(app).broadcastIntents
        .filter { it.action == IntentUtil.ACTION_EXTERNAL_BROADCAST }.map { it.getStringExtra("event") }

    @Test
    fun missedCallFromUnknownNumberOpensTheAftercall() {
        // Ringing records an incoming call with its number and state before any search finishes.
        phoneState(TelephonyManager.EXTRA_STATE_RINGING, "5551234")
        val phone = CalldoradoApplication.getInstance(app).getPhoneStateData()
        assertTrue(phone.isIncomingCall)
        assertEquals("5551234", phone.phoneNumber)
        assertEquals(TelephonyManager.CALL_STATE_RINGING, phone.phoneState)
        awaitSearch()
        phoneState(TelephonyManager.EXTRA_STATE_IDLE, null)

        // The call was never answered, so it is not successful. The aftercall opens, and both the
        // start and end events are sent.
        assertFalse(phone.isLastCallSuccessful)
        assertEquals(CallerIdActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        assertTrue(events().containsAll(listOf("CALL_STARTED_ACTIVATED", "CALL_ENDED_ACTIVITYSTARTED")))
    }

    @Test
    fun answeredCallIsCompletedAndItsSettingDecides() {
        Calldorado.p(app, mapOf(Calldorado.SettingsToggle.UNKNOWN_CALL to false, Calldorado.SettingsToggle.COMPLETED_CALL to false))
        phoneState(TelephonyManager.EXTRA_STATE_RINGING, "5551234")
        // Going off-hook after ringing marks the call as answered.
        phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK, "5551234")
        awaitSearch()
        phoneState(TelephonyManager.EXTRA_STATE_IDLE, null)

        assertTrue(CalldoradoApplication.getInstance(app).getPhoneStateData().isLastCallSuccessful)
        assertTrue(events().contains("CALL_ENDED_COMPLETED_DISABLED"))
        // With the toggles given above, the completed call reports a disabled event and no
        // aftercall starts.
        assertEquals(null, shadowOf(app).nextStartedActivity)
    }

    @Test
    fun emergencyCallGetsNoAftercall() {
        // A call to 112 goes straight to off-hook. Ending it reports an emergency event and opens
        // nothing.
        phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK, "112")
        phoneState(TelephonyManager.EXTRA_STATE_IDLE, null)

        assertTrue(events().contains("CALL_ENDED_EMERGENCY"))
        assertEquals(null, shadowOf(app).nextStartedActivity)
    }

    @Test
    fun aKnownNumberIsNamedByTheCallerIdServer() {
        val aftercall = missedCall("+1 555 0123")
        // The first text view in the aftercall's root layout shows the name returned by the
        // server, followed by the number.
        val shown = (aftercall.findViewById<android.view.ViewGroup>(android.R.id.content).getChildAt(0) as LinearLayout).getChildAt(0) as TextView
        assertEquals("Northwind Parcel Service +1 555 0123", shown.text.toString())
    }

    @Test
    fun theCallsKeptEventsGoToTheStatsServerAndLeaveTheStore() {
        // start() returns the server, which counts the events it receives by name.
        val stats = SdkStatsServer(port(R.string.cdo_stats_server_url)).start()
        try {
            missedCall("5551234")
            val end = System.currentTimeMillis() + 10000
            // Polls for up to ten seconds until call_started has arrived exactly once and is no
            // longer among the kept events, then asserts both conditions.
            while (!(stats.counts["call_started"] == 1 && "call_started" !in Calldorado.keptEvents(app)) && System.currentTimeMillis() < end) Thread.sleep(20)
            assertEquals(1, stats.counts["call_started"])
            assertFalse("call_started" in Calldorado.keptEvents(app))
        } finally {
            stats.stop()
        }
    }

    @Test
    fun anUpdatedConsentIsAskedOnTheAftercallUntilAccepted() {
        updateConsent()
        // Clears the activity started by launchOptin, so the next activity read comes from the
        // call.
        shadowOf(app).clearNextStartedActivities()
        missedCall("5551234")
        // missedCall has already consumed the aftercall intent, and the activity started after it
        // is the consent dialog.
        val opened = shadowOf(app).nextStartedActivity
        assertEquals(OptinDialogActivity::class.java.name, opened.component!!.className)
        val dialog = Robolectric.buildActivity(OptinDialogActivity::class.java, opened).setup().get()
        // Accepting through n0 stores the consent and finishes the dialog.
        org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById<android.widget.Button>(com.calldorado.optin.R.id.n0).performClick()
        assertTrue(dialog.isFinishing)
        missedCall("5551234")
        // After acceptance, the second missed call starts nothing beyond its aftercall.
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun onALockedDeviceTheConsentWaitsUntilTheUserUnlocks() {
        updateConsent()
        shadowOf(app.getSystemService(KeyguardManager::class.java)).setKeyguardLocked(true)
        shadowOf(app).clearNextStartedActivities()
        missedCall("5551234")
        // While the keyguard is locked, the consent dialog is held back.
        assertNull(shadowOf(app).nextStartedActivity)
        // The user-present broadcast, once the looper delivers it, starts the pending consent
        // dialog.
        app.sendBroadcast(Intent(Intent.ACTION_USER_PRESENT))
        shadowOf(android.os.Looper.getMainLooper()).idle()
        assertEquals(OptinDialogActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
    }
}
