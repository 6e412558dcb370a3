/*
 * Checks the permission steps that the add-reminder button goes through in MainActivity. With
 * background location missing, a BackgroundLocationDialog leads to the app's settings page. With
 * only fine location missing, that permission is requested, and with only notifications missing,
 * those are requested last. The sheet opens only once every permission is held. The tests also
 * check that the dialog survives activity recreation, and that a revoked location permission with
 * stored reminders is reported in a LocationDialog that appears only once. Every dialog is looked
 * up by the "location_dialog" fragment tag.
 */
package info.myapp.allemailaccess.reminder

import android.Manifest
import android.content.pm.PackageManager
import android.provider.Settings
import android.view.View
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import info.myapp.allemailaccess.R
import info.myapp.allemailaccess.location_permission.BackgroundLocationDialog
import info.myapp.allemailaccess.location_permission.LocationDialog
import info.myapp.allemailaccess.presentation.main.ui.MainActivity
import info.myapp.allemailaccess.reminder.domain.model.EmailReminder
import info.myapp.allemailaccess.reminder.domain.repository.RemindersRepository
import info.myapp.allemailaccess.reminder.screens.add_reminder.AddReminderFragment
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The location and notification permissions that the reminder sheet asks for, and its dialogs. */
@RunWith(RobolectricTestRunner::class)
class LocationPermissionTest {

    /**
     * Permissions granted through this application shadow hold for every activity the test starts.
     */
    private val app = shadowOf(RuntimeEnvironment.getApplication())

    /**
     * Clears Koin's global context after each test, so the next test's application can start Koin
     * again without a clash.
     */
    @After
    fun tearDown() = stopKoin()

    @Test
    fun withoutBackgroundLocationTheDialogLeadsToSettingsThenAddingOpens() {
        // No permissions are granted here, so the background-location step is the one shown.
        val main = startMain()
        main.findViewById<View>(R.id.imageAddReminder).performClick()
        idle()
        val dialog = locationDialog(main) as BackgroundLocationDialog
        dialog.requireView().findViewById<View>(R.id.positiveButton).performClick()
        idle()
        // The positive button opens the system details page for this package, where the user can
        // change location access.
        val settings = shadowOf(main).nextStartedActivity
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS to "package:${main.packageName}",
            settings.action to settings.data.toString())

        // Granting every permission and tapping again skips the dialogs and opens the add screen.
        grantLocationAndNotifications()
        main.findViewById<View>(R.id.imageAddReminder).performClick()
        idle()
        assertTrue(main.sheetFragment() is AddReminderFragment)
    }

    @Test
    fun theDialogIsRebuiltWhenTheScreenRotatesUnderIt() {
        // A second MainActivity is built from the first one's intent so that the test holds its
        // controller and can call recreate() on it.
        val main = Robolectric.buildActivity(MainActivity::class.java, startMain().intent).setup()
        idle()
        main.get().findViewById<View>(R.id.imageAddReminder).performClick()
        idle()
        main.recreate()
        idle()
        // After recreation the fragment manager restores the dialog under the same tag.
        assertTrue(locationDialog(main.get()) is BackgroundLocationDialog)
    }

    @Test
    fun fineLocationIsAskedForAndItsGrantOpensTheAddScreen() {
        // Only fine location is missing, so it alone is requested.
        app.grantPermissions(Manifest.permission.ACCESS_BACKGROUND_LOCATION, Manifest.permission.POST_NOTIFICATIONS)
        val main = startMain()
        main.findViewById<View>(R.id.imageAddReminder).performClick()
        idle()
        val request = shadowOf(main).lastRequestedPermission
        assertEquals(listOf(Manifest.permission.ACCESS_FINE_LOCATION), request.requestedPermissions.toList())

        app.grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        // Robolectric does not answer permission requests itself. The test grants the permission,
        // then delivers the result with the same request code and permissions.
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_GRANTED))
        idle()
        assertTrue(main.sheetFragment() is AddReminderFragment)
    }

    @Test
    fun withLocationHeldNotificationsAreAskedForLast() {
        // With both location permissions held, only the notification permission is left to ask
        // for.
        app.grantPermissions(Manifest.permission.ACCESS_BACKGROUND_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)
        val main = startMain()
        main.findViewById<View>(R.id.imageAddReminder).performClick()
        idle()
        assertEquals(listOf(Manifest.permission.POST_NOTIFICATIONS), shadowOf(main).lastRequestedPermission.requestedPermissions.toList())
        // The sheet stays closed while the notification request is pending.
        assertTrue(main.sheetFragment() !is AddReminderFragment)
    }

    @Test
    fun revokedLocationIsToldOnceWhileRemindersExist() {
        // Location is not granted, and one reminder is stored before start, so MainActivity finds
        // reminders that cannot be served.
        app.grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
        runBlocking {
            GlobalContext.get().get<RemindersRepository>().addReminder(EmailReminder(title = "Stamps", locationTitle = "Post", latitude = 1.0, longitude = 2.0))
        }
        val main = startMain()
        // The revoked-permission dialog appears after the stored reminders have been read, so the
        // test polls for it.
        waitUntil { locationDialog(main) != null }
        val revoked = locationDialog(main) as LocationDialog
        assertEquals(main.getString(R.string.location_permission_revoked_reminders_disabled_s),
            revoked.requireView().findViewById<TextView>(R.id.description).text.toString())
        // Declining leads to a second LocationDialog, titled with the alert that reminders will be
        // disabled.
        revoked.requireView().findViewById<View>(R.id.negativeButton).performClick()
        idle()
        val disable = locationDialog(main) as LocationDialog
        assertEquals(main.getString(R.string.location_disable_reminders_alert_title),
            disable.requireView().findViewById<TextView>(R.id.title).text.toString())
        disable.dismiss()

        // On a fresh start the notice must not appear again. The pause and idle give an
        // asynchronous dialog the chance to show before the assertion.
        val again = startMain()
        Thread.sleep(300)
        idle()
        assertNull(locationDialog(again))
    }

    /**
     * Returns null when no dialog is shown under the shared tag.
     */
    private fun locationDialog(main: MainActivity) =
        main.supportFragmentManager.findFragmentByTag("location_dialog") as DialogFragment?
}
