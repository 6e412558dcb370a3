/*
 * Checks how the opt-in picks its first page and applies region rules. A screen order fetched from
 * remote config takes effect only on the following run, and pages whose permission is already
 * granted are skipped. The CCPA, US-state and US user types follow the SIM country and the default
 * time zone. firstPage starts a fresh flow on each call and returns the page on top.
 */
package com.calldorado.optin

import android.Manifest
import android.app.Activity
import android.telephony.TelephonyManager
import androidx.test.core.app.ApplicationProvider
import com.calldorado.optin.pages.LocationPage
import com.calldorado.optin.pages.NotificationPage
import com.calldorado.optin.pages.WelcomePage
import com.calldorado.util.LegislationUtil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowSettings
import java.io.File
import java.util.TimeZone

@RunWith(RobolectricTestRunner::class)
class OptinRulesTest {
    private val app = ApplicationProvider.getApplicationContext<android.app.Application>()
    private val permissions = arrayListOf(OptinPermission.PHONE_STATE, OptinPermission.OVERLAY, OptinPermission.NOTIFICATION, OptinPermission.LOCATION)

    @Before
    fun resetSingleton() {
        PreferencesManager::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
    }

    private fun firstPage(): Any? {
        val host = Robolectric.buildActivity(Activity::class.java).setup().get()
        OptinApi.startOptin(host, 0, object : OptinCallback() {}, permissions)
        return Robolectric.buildActivity(OptinActivity::class.java, shadowOf(host).nextStartedActivity).setup().get().topPage
    }

    @Test
    fun theFetchedScreenOrderDecidesWhichPageComesFirstOnTheNextRun() {
        // A stored remote config file gives a screen order that begins with location.
        File(app.filesDir, "firebase_remote_config.json").writeText("""{"firebase_screens_order_q": "location,welcome,overlay,notification"}""")
        // This run still opens on the welcome page; the stored order is picked up once the looper
        // drains.
        assertTrue(firstPage() is WelcomePage)
        shadowOf(android.os.Looper.getMainLooper()).idle()
        // The second run uses the stored order and opens on location.
        assertTrue(firstPage() is LocationPage)
    }

    @Test
    fun pagesOfGrantedPermissionsAreSkipped() {
        // Everything except notifications is granted and the terms are accepted, so the first page
        // left to show is the notification page.
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CONTACTS,
            Manifest.permission.READ_CALL_LOG, Manifest.permission.ACCESS_COARSE_LOCATION)
        ShadowSettings.setCanDrawOverlays(true)
        PreferencesManager.getInstance(app).setEulaAccepted(true)
        PreferencesManager.getInstance(app).setPpAccepted(true)
        assertTrue(firstPage() is NotificationPage)
    }

    @Test
    fun ccpaNeedsAUsCountryInThePacificTimeZoneWhileUsStatesNeedOnlyTheCountry() {
        val telephony = shadowOf(app.getSystemService(TelephonyManager::class.java))
        // A SIM country of us combined with New York time makes this a US region where state laws
        // apply but CCPA does not.
        telephony.setSimCountryIso("us")
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"))
        assertTrue(Utils.isUsRegion(app))
        assertFalse(Utils.isCcpaRegion(app))
        assertEquals(LegislationUtil.USALegislationUser.STATE_LAWS, LegislationUtil.userType(app))
        // Pacific time with a US SIM makes CCPA apply.
        TimeZone.setDefault(TimeZone.getTimeZone("America/Los_Angeles"))
        assertTrue(Utils.isCcpaRegion(app))
        // With SIM country de, CCPA no longer applies even in Pacific time, and the user type
        // becomes USA.
        telephony.setSimCountryIso("de")
        assertFalse(Utils.isCcpaRegion(app))
        assertEquals(LegislationUtil.USALegislationUser.USA, LegislationUtil.userType(app))
    }
}
