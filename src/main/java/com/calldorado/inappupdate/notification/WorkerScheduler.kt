/*
 * Schedules NotificationWorker as one unique periodic WorkManager job every 24 hours, with the
 * first run delayed by minutesUntilHour(15) minutes. It is a singleton: initialize must be called
 * once before requireInstance, and each of them throws when that order is broken.
 */
package com.calldorado.inappupdate.notification

import android.content.Context
import android.util.Log
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import com.calldorado.inappupdate.minutesUntilHour
import java.util.concurrent.TimeUnit

class WorkerScheduler(private val context: Context, private val workManager: WorkManager) {


    /**
     * CANCEL_AND_REENQUEUE replaces any job already queued under the same unique name. Calling
     * this again restarts the timing from the new delay instead of adding a second job.
     */
    fun schedule() {
        val delay = minutesUntilHour(15)
        Log.d("WorkerScheduler", "Delay until notification worker is run $delay")
        // Repeats every 24 hours, first run after the delay until hour 15
        val periodicWork = PeriodicWorkRequest.Builder(
            NotificationWorker::class.java,
            24,
            TimeUnit.HOURS
        )
            .addTag("notification_worker_tag_v2")
            .setInitialDelay(delay, TimeUnit.MINUTES)
            .build()

        // The unique work name equals the tag string, so both identify the same single job.
        workManager.enqueueUniquePeriodicWork(
            "notification_worker_tag_v2",
            ExistingPeriodicWorkPolicy.CANCEL_AND_REENQUEUE,
            periodicWork
        )
    }

    companion object {
        @Volatile
        private var instance: WorkerScheduler? = null

        /**
         * Throws if initialize has not run yet.
         */
        fun requireInstance(): WorkerScheduler =
            synchronized(this) {
                if (instance == null) {
                    throw Exception("WorkerScheduler not initialized yet")
                }
                instance!!
            }

        /**
         * Throws on a second call, so only one scheduler is ever created.
         */
        fun initialize(
            context: Context,
            workManager: WorkManager
        ) {
            synchronized(this) {
                if (instance != null) {
                    throw Exception("WorkerScheduler already initialized")
                }

                instance = WorkerScheduler(
                    context,
                    workManager
                )
            }
        }
    }
}
