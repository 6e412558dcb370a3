/*
 * Opens the Calldorado settings screen, clicks the delete-my-data row and confirms the dialog. It
 * then waits for the stored result and checks that the sale opt-out flag is set afterwards.
 */
package info.myapp.allemailaccess

import android.content.DialogInterface
import android.os.Looper
import android.view.View
import androidx.appcompat.app.AlertDialog
import androidx.test.core.app.ApplicationProvider
import com.calldorado.Calldorado
import com.calldorado.ui.settings.SettingsActivity
import com.calldorado.optin.OptinApi
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

/** Alone in its class: LocalBroadcastManager is a process-wide singleton bound to the first test's looper. */
@RunWith(RobolectricTestRunner::class)
class DeleteMyDataTest {
    @Test
    fun deleteMyDataRowAsksThenRunsTheCleanersThenOptsOut() {
        val app = ApplicationProvider.getApplicationContext<AllEmailAccessApplication>()
        val settings = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        settings.findViewById<View>(R.id.cdo_delete_my_data).performClick()
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        var result: String? = null
        // Up to 200 rounds, each advancing the looper 10 ms; while the pref is still absent, the
        // round also sleeps 25 ms. result keeps the last value read.
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            result = Calldorado.prefs(app).getString("delete_user_data_result", null) ?: return@repeat Thread.sleep(25)
        }
        assertEquals("done", result)
        // Deleting the data also records the user as opted out of sale.
        assertTrue(OptinApi.Legality.isSaleOptedOut(app))
        assertFalse(Calldorado.d(app))
    }
}
