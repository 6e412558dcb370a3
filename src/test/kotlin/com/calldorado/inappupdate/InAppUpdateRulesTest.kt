/*
 * Checks the remote in-app update rules: which installed versions fall inside the immediate and
 * flexible windows, which rule sets fetchConfig rejects, and which state an update check reports.
 * Each case first calls startInAppUpdate to reset the singletons, serve the rule JSON and install
 * a fake update manager. It then runs a check and collects the states that the manager's listeners
 * receive.
 */
package com.calldorado.inappupdate

import androidx.test.core.app.ApplicationProvider
import com.google.android.play.core.install.model.AppUpdateType
import com.google.gson.JsonParser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class InAppUpdateRulesTest {
    private val app = ApplicationProvider.getApplicationContext<android.app.Application>()

    /**
     * Builds a config straight from a version and the parsed JSON without going through
     * fetchConfig, so the window checks can be tried for any installed version.
     */
    private fun config(version: Long, json: String) = InAppUpdateConfig(version, JsonParser.parseString(json))

    /**
     * The listener is registered before the check so that no state is missed, and idle() then runs
     * the main looper so asynchronous results reach the list. An empty list means no state was
     * emitted.
     */
    private fun statesAfterCheck(): List<InAppUpdateState> {
        val states = mutableListOf<InAppUpdateState>()
        InAppUpdateManager.requireInstance().registerListener { states += it }
        InAppUpdateManager.requireInstance().checkForUpdate()
        idle()
        return states
    }

    @Test
    fun versionWindowsAreInclusiveAndImmediateMayNotReachIntoFlexible() {
        val json = rules(immediate = true, immediateMin = 1, immediateMax = 5, flexible = true, flexibleMin = 5, flexibleMax = 9)
        assertTrue(config(5, json).isImmediateEligible() && config(5, json).isFlexibleEligible())
        assertFalse(config(6, json).isImmediateEligible())
        assertTrue(config(9, json).isFlexibleEligible())
        assertFalse(config(10, json).isFlexibleEligible())
        // Version 1 lies inside 1..5, yet immediate stays off because rules() defaults
        // enableImmediate to false.
        assertFalse(config(1, rules(immediateMin = 1, immediateMax = 5)).isImmediateEligible())

        startInAppUpdate(app, rules(immediate = true, immediateMin = 1, immediateMax = 6, flexible = true, flexibleMin = 5, flexibleMax = 9))
        // An immediate window ending at 6 runs past the flexible start of 5, so fetchConfig gives
        // null. At a shared edge of exactly 5, as above, both windows are accepted.
        assertNull(InAppUpdateConfig.fetchConfig(1))
        startInAppUpdate(app, rules(flexible = true, flexibleMin = 3, flexibleMax = 2))
        // A flexible window whose minimum of 3 exceeds its maximum of 2 is rejected too.
        assertNull(InAppUpdateConfig.fetchConfig(2))
        startInAppUpdate(app, """{"enableImmediate":true}""")
        // Only enableImmediate is present and the other keys are missing, so no config is
        // produced.
        assertNull(InAppUpdateConfig.fetchConfig(1))
    }

    @Test
    fun immediateWinsWhenBothApplyAndNothingEligibleReportsNotAvailable() {
        // Installed version 1 sits in both windows. With version 2 available, only IMMEDIATE is
        // reported.
        startInAppUpdate(app, rules(immediate = true, immediateMin = 1, immediateMax = 1, flexible = true, flexibleMin = 1, flexibleMax = 2))
            .setUpdateAvailable(2)
        assertEquals(listOf(InAppUpdateState.Available(InAppUpdateType.IMMEDIATE)), statesAfterCheck())

        startInAppUpdate(app, rules(immediate = true, immediateMin = 2, immediateMax = 3)).setUpdateAvailable(2)
        // Version 1 is below the immediate window 2..3 and flexible is off, so the single state is
        // NotAvailable.
        assertEquals(listOf(InAppUpdateState.NotAvailable), statesAfterCheck())
    }

    @Test
    fun flexibleUpdateIsOfferedAgainOnlyAfterItsInterval() {
        val fake = startInAppUpdate(app, rules(flexible = true, flexibleMin = 1, flexibleMax = 1, hours = 2))
        fake.setUpdateAvailable(2, AppUpdateType.FLEXIBLE)
        val preferences = InAppUpdatePreferences(app)

        // The update was last shown one hour ago, under the two-hour interval, so the check emits
        // no state at all.
        preferences.setLastDisplayed(System.currentTimeMillis() - 60 * 60 * 1000)
        assertEquals(emptyList<InAppUpdateState>(), statesAfterCheck())

        // Three hours ago exceeds the two-hour interval, so flexible is offered again.
        preferences.setLastDisplayed(System.currentTimeMillis() - 3 * 60 * 60 * 1000)
        assertEquals(listOf(InAppUpdateState.Available(InAppUpdateType.FLEXIBLE)), statesAfterCheck())
    }
}
