package info.myapp.allemailaccess

import android.content.Intent
import android.os.Looper
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import androidx.test.core.app.ApplicationProvider
import com.calldorado.Calldorado
import com.calldorado.optin.OptinApi
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

/** Alone in its class: LocalBroadcastManager is a process-wide singleton bound to the first test's looper. */
@RunWith(RobolectricTestRunner::class)
class DeleteMyDataTest {
    @Test
    fun deleteMyDataRunsTheCleanersThenOptsOut() {
        val app = ApplicationProvider.getApplicationContext<AllEmailAccessApplication>()
        LocalBroadcastManager.getInstance(app).sendBroadcast(Intent("CDO_SETTINGS_STOP_MY_DATA_APP"))
        var result: String? = null
        repeat(200) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10))
            result = Calldorado.prefs(app).getString("delete_user_data_result", null) ?: return@repeat Thread.sleep(25)
        }
        assertEquals("done", result)
        assertTrue(OptinApi.Legality.isSaleOptedOut(app))
        assertFalse(Calldorado.d(app))
    }
}
