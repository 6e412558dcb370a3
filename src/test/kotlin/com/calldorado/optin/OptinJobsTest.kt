/*
 * Covers what the opt-in does beyond its pages. It asks for a new consent version when nothing
 * else is missing, and the Do Not Sell screen broadcasts the user's choice along with its state
 * code. It also posts a reminder notification when the user backs out. startOptin builds a host,
 * starts the flow and sets up OptinActivity from the recorded intent, and the preferences
 * singleton is reset before each test.
 */
package com.calldorado.optin

import android.Manifest
import android.app.Activity
import android.app.NotificationManager
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.test.core.app.ApplicationProvider
import com.calldorado.optin.model.USLegislation
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSettings

@RunWith(RobolectricTestRunner::class)
class OptinJobsTest {
    private val app = ApplicationProvider.getApplicationContext<android.app.Application>()
    private val permissions = arrayListOf(OptinPermission.PHONE_STATE, OptinPermission.OVERLAY, OptinPermission.NOTIFICATION, OptinPermission.LOCATION)

    @Before
    fun resetSingleton() {
        PreferencesManager::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
    }

    private fun acceptTerms() {
        PreferencesManager.getInstance(app).setEulaAccepted(true)
        PreferencesManager.getInstance(app).setPpAccepted(true)
    }

    private fun startOptin(consentId: Int): OptinActivity {
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        OptinApi.startOptin(host, consentId, object : OptinCallback() {}, permissions)
        return Robolectric.buildActivity(OptinActivity::class.java, shadowOf(host).nextStartedActivity).setup().get()
    }

    @Test
    fun newConsentVersionIsAskedOnceEverythingIsGrantedAndStoredOnAccept() {
        // Every permission is granted and overlays are allowed, so the only thing left to ask is
        // consent version 3.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CONTACTS, Manifest.permission.READ_CALL_LOG,
            Manifest.permission.POST_NOTIFICATIONS, Manifest.permission.ACCESS_COARSE_LOCATION)
        ShadowSettings.setCanDrawOverlays(true)
        acceptTerms()
        startOptin(3)
        // Accepting the dialog through R.id.n0 stores 3 as globalConsentId.
        ShadowDialog.getLatestDialog().findViewById<Button>(R.id.n0).performClick()
        assertEquals(3, PreferencesManager.getInstance(app).globalConsentId)
    }

    @Test
    fun doNotSellSwitchShowsItsLabelAndBroadcastsTheChoiceToTheAppsCcpaReceiver() {
        val intent = android.content.Intent(app, DoNotSellMyDataActivity::class.java)
            .putExtra("legislation", USLegislation("Texas", "Texas Personal Privacy and Security Act", "TDPSA", 44))
        val screen = Robolectric.buildActivity(DoNotSellMyDataActivity::class.java, intent).setup().get()
        // The screen labels its switch for opting out of sale.
        assertEquals("Do not sell my personal information", screen.findViewById<TextView>(R.id.i).text.toString())
        screen.findViewById<SwitchCompat>(R.id.h).isChecked = true
        ShadowDialog.getLatestDialog().findViewById<Button>(R.id.M).performClick()
        // last() takes the most recent broadcast, which confirming the dialog sends to the app's
        // receiver class by explicit component.
        val sent = shadowOf(app).broadcastIntents.last()
        assertEquals("info.myapp.allemailaccess.CCPABroadcastReceiver", sent.component!!.className)
        assertEquals(true, sent.getBooleanExtra("do_not_sell_enabled", false))
        assertEquals(44, sent.getIntExtra("meta_state_code", 0))
        // The choice is also kept locally, so isSaleOptedOut reports it.
        assertTrue(OptinApi.Legality.isSaleOptedOut(app))
    }

    @Test
    fun leavingTheFlowByBackPostsTheReminderThatReopensTheOptin() {
        // The notification permission granted here is what lets the reminder be posted.
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        acceptTerms()
        val optin = startOptin(0)
        // Going back with the terms accepted posts a notification under Utils.notificationId,
        // whose content intent targets OptinNotificationBroadcast, and finishes the activity.
        optin.onBackPressedDispatcher.onBackPressed()
        val notification = shadowOf(app.getSystemService(NotificationManager::class.java)).getNotification(Utils.notificationId)
        assertEquals(OptinNotificationBroadcast::class.java.name,
            shadowOf(notification.contentIntent).savedIntent.component!!.className)
        assertTrue(optin.isFinishing)
    }
}
