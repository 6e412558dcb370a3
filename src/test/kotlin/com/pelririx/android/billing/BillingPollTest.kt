package com.pelririx.android.billing

import android.app.Application
import androidx.test.core.app.ApplicationProvider
import androidx.work.Data
import androidx.work.WorkManager
import androidx.work.WorkerFactory
import androidx.work.WorkerParameters
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import billing.PurchaseTracker
import com.pelririx.android.billing.workers.BillingPollWorker
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import java.util.UUID

@RunWith(RobolectricTestRunner::class)
class BillingPollTest {
    /** Own class (own JVM): the billing client is process-wide, and the poll builds it first here. */
    @Test
    fun theScheduledPollBuildsTheBillingClient() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        assertEquals(1, WorkManager.getInstance(app).getWorkInfosForUniqueWork("pelririx_billing_poll").get().size)
        val params = WorkerParameters(
            UUID.randomUUID(), Data.EMPTY, emptyList(), WorkerParameters.RuntimeExtras(), 0, 0,
            { it.run() }, WorkManagerTaskExecutor { it.run() }, WorkerFactory.getDefaultWorkerFactory(),
            { _, _, _ -> error("no progress") }, { _, _, _ -> error("no foreground") }
        )
        BillingPollWorker(app, params).doWork()
        assertNotNull(PurchaseTracker.billingClient)
    }
}
