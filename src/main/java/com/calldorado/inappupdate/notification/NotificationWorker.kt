/*
 * Background job that checks for an app update and posts the update notification when one is
 * available. doWork skips the check when isSunday() is true or when the stored last-displayed
 * value is the same day. Otherwise it registers a one-shot listener with InAppUpdateManager and
 * then asks that manager to check. The listener handles the first state it receives and then
 * unregisters itself. InAppUpdateManager and NotificationManager must both be initialized
 * beforehand, or requireInstance throws.
 */
package com.calldorado.inappupdate.notification

import android.content.Context
import android.content.pm.PackageManager
import android.util.Log
import androidx.core.content.ContextCompat
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import com.calldorado.inappupdate.InAppUpdateManager
import com.calldorado.inappupdate.InAppUpdatePreferences
import com.calldorado.inappupdate.InAppUpdateState
import com.calldorado.inappupdate.isSameDay
import com.calldorado.inappupdate.isSunday
import kotlinx.coroutines.async
import kotlinx.coroutines.runBlocking

class NotificationWorker(val context: Context, workerParams: WorkerParameters) :
    CoroutineWorker(context, workerParams) {

    /**
     * Kept as a field so that the same function reference is passed both to registerListener and
     * to unregisterListener.
     */
    private val updateStateListener: (InAppUpdateState) -> Unit =  { state ->
        if (state is InAppUpdateState.Available) {
            Log.d("NotificationWorker", "In-App Update available. Showing notification.")
            if (ContextCompat.checkSelfPermission(
                    context,
                    android.Manifest.permission.POST_NOTIFICATIONS
                ) == PackageManager.PERMISSION_GRANTED
            ) {
                // Logs the shown event with the update type before posting.
                InAppUpdateManager.requireInstance().logUpdateShown(state.type)
                NotificationManager.requireInstance().showUpdateNotification()
            }
        }

        // The listener is only needed for a single state update
        unregisterUpdateListener()
    }

    private fun unregisterUpdateListener() {
        InAppUpdateManager.requireInstance().unregisterListener(updateStateListener)
    }

    /**
     * Every path returns success, even when the check fails, so WorkManager does not retry; the
     * next attempt is the next periodic run.
     */
    override suspend fun doWork(): Result {
        Log.d("NotificationWorker", "Notification job started")
        if(isSunday()) {
            Log.d("NotificationWorker", "It is Sunday. Do not show notification")
            return Result.success()
        }

        if(isSameDay(InAppUpdatePreferences(context).getLastDisplayed())) {
            Log.d("NotificationWorker", "Flexible update was denies today. Do not show notification")
            return Result.success()
        }

        // Blocks until registration and checkForUpdate have returned. Any exception from them is
        // logged and swallowed.
        runBlocking {
            async {
                try {
                    val inAppUpdateManager =
                        InAppUpdateManager.requireInstance()
                    // The listener is registered before the check starts so that the resulting
                    // state is not missed.
                    inAppUpdateManager.registerListener(updateStateListener)
                    inAppUpdateManager.checkForUpdate()
                } catch (e: Exception) {
                    Log.e("NotificationWorker", "Failed with error", e)
                    e.printStackTrace()
                }
            }.await()
        }
        return Result.success()
    }
}
