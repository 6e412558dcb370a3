/*
 * Runs as a WorkManager job that updates the stored last-fetched purchases value, reconnects the
 * purchase tracker and then syncs billing. A failed connection is only logged, so the sync still
 * runs and the job reports success. If the job is stopped, the tracker's billing client connection
 * is closed.
 */
package com.pelririx.android.billing.workers

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import billing.PurchaseTracker
import billing3.BillingPrefs
import com.pelririx.android.stats.logging.logd
import com.pelririx.android.stats.logging.loge
import sync.BillingSync

internal class BillingPollWorker(
    private val context: Context,
    workerParams: WorkerParameters
) : Worker(
    context,
    workerParams
) {

    override fun doWork(): Result {
        val result: Result = Result.success()
        logd { "Doing polling on billing client" }
        BillingPrefs(context).saveLastFetchedPurchases(-1L, true)
        try {
            PurchaseTracker.connect(context, false)
        } catch (e: Exception) {
            loge(e) { e.message ?: "BillingWorker doWork: exception" }
        }

        BillingSync.sync(context)

        return result
    }

    override fun onStopped() {
        // Does nothing when no billing client has been created.
        PurchaseTracker.billingClient?.endConnection()
        super.onStopped()
    }
}
