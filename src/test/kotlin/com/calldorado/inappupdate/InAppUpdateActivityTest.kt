/*
 * Robolectric tests that run InAppUpdateActivity against a fake update backend returned by
 * startInAppUpdate. They check the dialogs, the snackbar text, the logged steps and whether the
 * screen finishes, for both flexible and immediate updates.
 */
package com.calldorado.inappupdate

import android.app.Activity
import android.widget.Button
import android.widget.FrameLayout
import android.widget.TextView
import androidx.test.core.app.ApplicationProvider
import com.google.android.play.core.install.model.AppUpdateType
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class InAppUpdateActivityTest {
    private val app = ApplicationProvider.getApplicationContext<android.app.Application>()

    /**
     * Builds and starts the activity, then uses a plain FrameLayout as both the content and the
     * snackbar container so the tests can find the snackbar's views in it.
     */
    private fun startedActivity(): Pair<InAppUpdateActivity, FrameLayout> {
        val controller = Robolectric.buildActivity(InAppUpdateActivity::class.java).setup()
        val container = FrameLayout(controller.get())
        controller.get().setContentView(container)
        controller.get().setSnackbarContainer(container)
        return controller.get() to container
    }

    @Test
    fun flexibleUpdateDownloadsThenInstallsFromTheSnackbar() {
        // Version 2 is offered as a flexible update, under rules with flexibleMin 1 and
        // flexibleMax 3.
        val fake = startInAppUpdate(app, rules(flexible = true, flexibleMin = 1, flexibleMax = 3))
        fake.setUpdateAvailable(2, AppUpdateType.FLEXIBLE)
        val (activity, container) = startedActivity()

        activity.checkForUpdate()
        idle()
        assertTrue(fake.isConfirmationDialogVisible)
        assertEquals(1L, loggedVersion(app, "flexible_update_dialog"))

        // Accepting the update and starting the download should put the downloading text at the
        // start of the snackbar message.
        fake.userAcceptsUpdate()
        fake.downloadStarts()
        idle()
        assertTrue(container.findViewById<TextView>(R.id.inapp_update_message).text.startsWith(
            app.getString(R.string.inapp_update_downloading)))
        assertEquals(1L, loggedVersion(app, "flexible_update_downloading"))

        fake.downloadCompletes()
        idle()
        assertEquals(app.getString(R.string.inapp_update_downloaded),
            container.findViewById<TextView>(R.id.inapp_update_message).text.toString())
        // After the download completes, tapping the secondary action starts installation, which
        // shows as the fake's install splash.
        container.findViewById<Button>(R.id.inapp_update_secondary_action).performClick()
        idle()
        assertTrue(fake.isInstallSplashScreenVisible)
    }

    @Test
    fun cancellingTheImmediateUpdateClosesTheScreen() {
        val fake = startInAppUpdate(app, rules(immediate = true, immediateMin = 1, immediateMax = 1))
        fake.setUpdateAvailable(2, AppUpdateType.IMMEDIATE)
        val (activity, _) = startedActivity()

        activity.checkForUpdate()
        idle()
        assertTrue(fake.isImmediateFlowVisible)
        assertEquals(1L, loggedVersion(app, "immediate_update_dialog"))

        // RESULT_FIRST_USER from the immediate flow is logged as a failure but keeps the screen
        // open; only RESULT_CANCELED finishes it.
        shadowOf(activity).callOnActivityResult(InAppUpdateType.IMMEDIATE.requestCode, Activity.RESULT_FIRST_USER, null)
        assertEquals(1L, loggedVersion(app, "immediate_update_failed"))
        assertFalse(activity.isFinishing)
        shadowOf(activity).callOnActivityResult(InAppUpdateType.IMMEDIATE.requestCode, Activity.RESULT_CANCELED, null)
        assertTrue(activity.isFinishing)
    }

    @Test
    fun cancellingTheFlexibleUpdateKeepsTheScreenAndWaitsOutTheInterval() {
        // With hours = 24, a second check made right after a rejection must stay silent.
        val fake = startInAppUpdate(app, rules(flexible = true, flexibleMin = 1, flexibleMax = 1, hours = 24))
        fake.setUpdateAvailable(2, AppUpdateType.FLEXIBLE)
        val (activity, _) = startedActivity()
        activity.checkForUpdate()
        idle()
        fake.userRejectsUpdate()

        // Unlike the immediate flow, cancelling the flexible flow leaves the activity open.
        shadowOf(activity).callOnActivityResult(InAppUpdateType.FLEXIBLE.requestCode, Activity.RESULT_CANCELED, null)
        assertFalse(activity.isFinishing)
        val states = mutableListOf<InAppUpdateState>()
        // The listener is registered only after the rejection, so any state it collects comes from
        // the second check.
        InAppUpdateManager.requireInstance().registerListener { states += it }
        InAppUpdateManager.requireInstance().checkForUpdate()
        idle()
        // No states at all are emitted: the second check, made within the interval, does nothing
        // visible.
        assertEquals(emptyList<InAppUpdateState>(), states)
    }
}
