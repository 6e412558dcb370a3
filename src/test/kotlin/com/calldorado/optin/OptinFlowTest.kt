/*
 * Follows the opt-in from a host activity. startOptin launches OptinActivity, which shows the
 * welcome page first, reports that page through the callback and broadcasts an optin_shown event.
 * On accept it records consent and calls onAccepted. A second case checks that shouldShowOptin
 * turns false once the terms are accepted and every requested permission is granted.
 */
package com.calldorado.optin

import android.Manifest
import android.app.Activity
import android.widget.Button
import androidx.test.core.app.ApplicationProvider
import com.calldorado.optin.pages.WelcomePage
import info.myapp.allemailaccess.FirebaseEventBroadcastReceiver
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class OptinFlowTest {
    /**
     * Requests the phone state, overlay, notification and location pages, and both tests use this
     * same set.
     */
    private val permissions = arrayListOf(OptinPermission.PHONE_STATE, OptinPermission.OVERLAY, OptinPermission.NOTIFICATION, OptinPermission.LOCATION)

    @Before
    fun resetSingleton() {
        val app = ApplicationProvider.getApplicationContext<android.app.Application>()
        PreferencesManager::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
    }

    @Test
    fun startShowsWelcomeFirstAndAcceptStoresTermsAndTellsTheApp() {
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        val calls = mutableListOf<String>()
        OptinApi.startOptin(host, 0, object : OptinCallback() {
            override fun onAccepted() { calls += "accepted" }
            override fun onPermissionRequested(screen: Screens) { calls += screen.name }
        }, permissions)
        // startOptin only starts the activity. Robolectric records its intent, which is then built
        // and set up by hand.
        val intent = shadowOf(host).nextStartedActivity
        val optin = Robolectric.buildActivity(OptinActivity::class.java, intent).setup().get()
        // Draining the looper lets the shown-event broadcast go out before it is looked up.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        // single() requires exactly one optin_shown broadcast, and that broadcast must be
        // addressed to the app's event receiver class.
        val event = shadowOf(optin.application).broadcastIntents.single { it.getStringExtra("eventName") == "optin_shown" }
        assertEquals(FirebaseEventBroadcastReceiver::class.java.name, event.component?.className)
        val page = optin.topPage
        assertTrue(page is WelcomePage)
        page!!.requireView().findViewById<Button>(R.id.content_accept_btn).performClick()
        assertTrue(OptinApi.Legality.isConsentGiven(optin))
        // The welcome page request comes before acceptance, in that order.
        assertEquals(listOf("WELCOME_SCREEN", "accepted"), calls)
    }

    @Test
    fun optinIsNotShownOnceTermsAcceptedAndEveryPermissionGranted() {
        val app = ApplicationProvider.getApplicationContext<android.app.Application>()
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        assertTrue(OptinApi.shouldShowOptin(host, permissions))
        // Grants phone state, notifications and both location permissions. Overlay is allowed
        // separately through ShadowSettings.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.POST_NOTIFICATIONS,
            Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
        PreferencesManager.getInstance(host).setEulaAccepted(true)
        PreferencesManager.getInstance(host).setPpAccepted(true)
        org.robolectric.shadows.ShadowSettings.setCanDrawOverlays(true)
        // All four permission kinds are now granted and both terms are accepted, so nothing is
        // left to ask.
        assertFalse(OptinApi.shouldShowOptin(host, permissions))
    }
}
