/*
 * WorkManager worker that sends the SDK's stats request on each run. An exception from the request
 * is caught and logged as an error, and the worker still returns success, so a failed send is
 * never reported as a failure.
 */
package com.pelririx.android.stats.workers

import android.content.Context
import androidx.annotation.VisibleForTesting
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import com.pelririx.android.stats.StatsUtils
import com.pelririx.android.stats.logging.logd
import com.pelririx.android.stats.logging.loge

class StatsDispatchWorker(private val appContext: Context, workerParams: WorkerParameters) :
    CoroutineWorker(appContext, workerParams) {

    override suspend fun doWork(): Result {
        val result = Result.success()
        logd { statsRequestMessage() }

        try {
            StatsUtils.sendStatsRequest(appContext)
        } catch (e: Exception) {
            loge(e) { errorMessage(e) }
        }

        return result
    }

    companion object {
        const val DEFAULT_VALUE = 0

        @VisibleForTesting
        fun errorMessage(e: Exception) = e.message ?: "StatsDispatchWorker doWork: exception"

        @VisibleForTesting
        fun statsRequestMessage() = "Doing Stats request"
    }
}
