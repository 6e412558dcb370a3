/*
 * Runs DailyInitAppData's calls in sequence on a Robolectric context and checks the type or value
 * of each awaited result.
 */
package com.calldorado.lookup

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class DailyInitAppDataTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()

    @Test
    fun startThenStopAndDelete() = runBlocking {
        assertTrue(DailyInitAppData.distractedDriving(context, 2, (1..17).toList()).await() is FontColorConstant)
        // concealmentCipher answers 1 on its first call and 0 on the next, so successive calls
        // share state within the test.
        assertEquals(1, DailyInitAppData.concealmentCipher(context).await())
        assertEquals(0, DailyInitAppData.concealmentCipher(context).await())
        assertTrue(DailyInitAppData.distractedDriving(context, 1, emptyList()).await() is MessageDeliveryReport)
    }
}
