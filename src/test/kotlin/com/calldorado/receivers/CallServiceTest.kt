package com.calldorado.receivers

import android.Manifest
import android.app.Application
import android.content.Intent
import android.telephony.TelephonyManager
import androidx.test.core.app.ApplicationProvider
import com.calldorado.Calldorado
import com.calldorado.CalldoradoApplication
import com.calldorado.receivers.chain.AbstractReceiver
import com.calldorado.ui.aftercall.CallerIdActivity
import com.calldorado.util.IntentUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ServiceController

@RunWith(RobolectricTestRunner::class)
class CallServiceTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()
    private lateinit var service: ServiceController<LegacyForegroundService>

    @Before
    fun setUp() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.POST_NOTIFICATIONS)
        Calldorado.r(app)
        Calldorado.a(app, mapOf(Calldorado.Condition.EULA to true, Calldorado.Condition.PRIVACY_POLICY to true))
    }

    /** Sends the phone-state broadcast as the system does and runs the service that it starts. */
    private fun phoneState(state: String, number: String?) {
        val broadcast = Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED).putExtra(TelephonyManager.EXTRA_STATE, state)
        if (number != null) broadcast.putExtra("incoming_number", number)
        app.sendBroadcast(broadcast)
        shadowOf(android.os.Looper.getMainLooper()).idle()
        val started = shadowOf(app).nextStartedService
        assertEquals(LegacyForegroundService::class.java.name, started.component!!.className)
        if (!::service.isInitialized) service = Robolectric.buildService(LegacyForegroundService::class.java, started).create()
        service.withIntent(started).startCommand(0, 1)
    }

    private fun awaitSearch() {
        val clientConfig = CalldoradoApplication.getInstance(app).getConfigs().getClientConfig()
        val end = System.currentTimeMillis() + 5000
        while ((AbstractReceiver.searchActive || clientConfig.getLatestSearch() == null) && System.currentTimeMillis() < end) Thread.sleep(20)
    }

    private fun events() = shadowOf(app).broadcastIntents
        .filter { it.action == IntentUtil.ACTION_EXTERNAL_BROADCAST }.map { it.getStringExtra("event") }

    @Test
    fun missedCallFromUnknownNumberOpensTheAftercall() {
        phoneState(TelephonyManager.EXTRA_STATE_RINGING, "5551234")
        val phone = CalldoradoApplication.getInstance(app).getPhoneStateData()
        assertTrue(phone.isIncomingCall)
        assertEquals("5551234", phone.phoneNumber)
        assertEquals(TelephonyManager.CALL_STATE_RINGING, phone.phoneState)
        awaitSearch()
        phoneState(TelephonyManager.EXTRA_STATE_IDLE, null)

        assertFalse(phone.isLastCallSuccessful)
        assertEquals(CallerIdActivity::class.java.name, shadowOf(app).nextStartedActivity.component!!.className)
        assertTrue(events().containsAll(listOf("CALL_STARTED_ACTIVATED", "CALL_ENDED_ACTIVITYSTARTED")))
    }

    @Test
    fun answeredCallIsCompletedAndItsSettingDecides() {
        Calldorado.p(app, mapOf(Calldorado.SettingsToggle.UNKNOWN_CALL to false, Calldorado.SettingsToggle.COMPLETED_CALL to false))
        phoneState(TelephonyManager.EXTRA_STATE_RINGING, "5551234")
        phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK, "5551234")
        awaitSearch()
        phoneState(TelephonyManager.EXTRA_STATE_IDLE, null)

        assertTrue(CalldoradoApplication.getInstance(app).getPhoneStateData().isLastCallSuccessful)
        assertTrue(events().contains("CALL_ENDED_COMPLETED_DISABLED"))
        assertEquals(null, shadowOf(app).nextStartedActivity)
    }

    @Test
    fun emergencyCallGetsNoAftercall() {
        phoneState(TelephonyManager.EXTRA_STATE_OFFHOOK, "112")
        phoneState(TelephonyManager.EXTRA_STATE_IDLE, null)

        assertTrue(events().contains("CALL_ENDED_EMERGENCY"))
        assertEquals(null, shadowOf(app).nextStartedActivity)
    }
}
