/*
 * Checks the WelneVo SDK's public entry points through what they leave behind: how many
 * DataCollectorReceiver instances are registered, the result of c, the key-value store and the
 * device id. It also checks that the key-value store reads back typed values. All tests share the
 * application context.
 */
package com.welnevo

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import com.welnevo.sdk.data.receiver.DataCollectorReceiver
import com.welnevo.sdk.data.rtbf.OnForgetResettableIdListener
import com.welnevo.sdk.domain.WelneVoSdk
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class WelneVoSdkTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()

    /**
     * Counts the DataCollectorReceiver instances in Robolectric's record of registered receivers.
     */
    private fun registered() = shadowOf(app).registeredReceivers.count { it.broadcastReceiver is DataCollectorReceiver }

    @Test
    fun startRegistersTheTriggerReceiverOnceAndStopRemovesIt() {
        WelneVoSdk.b(app, "key")
        assertFalse(WelneVoSdk.c(app))
        WelneVoSdk.f(app)
        // Called twice on purpose: the count that follows must still be one.
        WelneVoSdk.f(app)
        assertTrue(WelneVoSdk.c(app))
        assertEquals(1, registered())
        WelneVoSdk.g(app)
        assertFalse(WelneVoSdk.c(app))
        assertEquals(0, registered())
    }

    @Test
    fun forgettingTheIdWipesTheStoredDataAndStartsAgain() {
        WelneVoSdk.b(app, "key")
        WelneVoSdk.f(app)
        val store = WelneVoSdk.component(app).keyValueStore()
        store.putString("video_ip_1", "127.0.0.1")
        val deviceId = WelneVoSdk.component(app).sdkStorage().deviceId()
        // Calling b again with the same key must leave stored values untouched.
        WelneVoSdk.b(app, "key")
        assertEquals("127.0.0.1", store.getString("video_ip_1", ""))

        var forgotten: Boolean? = null
        // forgotten is read right after this call, so the listener must already have been called
        // by the time e returns.
        WelneVoSdk.e(app, object : OnForgetResettableIdListener {
            override fun onForgetResettableId(result: Boolean) {
                forgotten = result
            }
        })
        assertEquals(true, forgotten)
        assertEquals("", store.getString("video_ip_1", ""))
        // After forgetting, a different device id is expected.
        assertNotEquals(deviceId, WelneVoSdk.component(app).sdkStorage().deviceId())
        assertTrue(WelneVoSdk.c(app))
    }

    @Test
    fun keyValueStoreReadsBackTypedValuesAndRejectsABadLong() {
        val store = WelneVoSdk.component(app).keyValueStore()
        store.putLong("count", 42)
        store.putBoolean("flag", true)
        assertEquals(42L, store.getLong("count", null))
        assertTrue(store.getBoolean("flag"))
        assertFalse(store.getBoolean("missing"))
        // A missing key returns the given default.
        assertEquals(7L, store.getLong("missing", 7))
        store.putString("count", "x")
        // A stored "x" read as a long fails with NumberFormatException instead of returning the
        // default.
        assertTrue(runCatching { store.getLong("count", null) }.exceptionOrNull() is NumberFormatException)
        store.remove("flag")
        // After removal the boolean falls back to false.
        assertFalse(store.getBoolean("flag"))
    }
}
