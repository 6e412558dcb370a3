/*
 * Covers the US privacy screens and the test-mode region override. Turning on the limit-data
 * switch and confirming its dialog makes CCPA stop applying. The test-mode receiver, combined with
 * a CCPA test legislation, makes the region count as CCPA. The preferences singleton is cleared
 * before each test so that stored choices start empty.
 */
package com.calldorado.optin

import android.app.Dialog
import android.content.Intent
import android.widget.Button
import androidx.appcompat.widget.SwitchCompat
import androidx.test.core.app.ApplicationProvider
import com.calldorado.optin.model.USLegislationMode
import com.calldorado.optin.receivers.CDFQWCBReceiver
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class LegalScreensTest {
    private val app = ApplicationProvider.getApplicationContext<android.app.Application>()

    @Before
    fun resetSingleton() {
        PreferencesManager::class.java.getDeclaredField("instance").apply { isAccessible = true }.set(null, null)
    }

    @Test
    fun limitingSensitiveDataIsStoredAndStopsPartnerUse() {
        val screen = Robolectric.buildActivity(CpraLimitDataActivity::class.java).setup().get()
        assertTrue(OptinApi.Legality.isCcpaApplicable(screen))
        // Checking the switch opens a dialog, and clicking its R.id.M button stores the choice.
        screen.findViewById<SwitchCompat>(R.id.h).isChecked = true
        (ShadowDialog.getLatestDialog() as Dialog).findViewById<Button>(R.id.M).performClick()
        assertFalse(OptinApi.Legality.isCcpaApplicable(screen))
    }

    @Test
    fun testModeReceiverForcesTheCcpaRegion() {
        // Before the receiver runs, the region check and the test legislation do not both point to
        // CCPA.
        assertFalse(Utils.isCcpaRegion(app) && PreferencesManager.getInstance(app).testLegislation == USLegislationMode.CCPA)
        CDFQWCBReceiver().onReceive(app, Intent("cfgQWCB"))
        PreferencesManager.getInstance(app).setTestLegislation(USLegislationMode.CCPA)
        assertTrue(Utils.isCcpaRegion(app))
    }
}
