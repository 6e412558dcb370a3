/*
 * Wraps a Play Core AppUpdateManager in a process-wide singleton. It uses remote config and a
 * stored last-shown time to decide whether to offer an immediate or flexible update, and pushes
 * InAppUpdateState values to registered lambdas. checkForUpdate queries Play and keeps the result
 * in latestUpdateInfo; startUpdateFlow uses that record once to launch the Play dialog, so it must
 * follow a check that reported Available. Download and install progress arrives through one Play
 * install-state listener, attached while at least one lambda is registered, and lastInstallState
 * lets lambdas added later receive the latest state. initialize must run before requireInstance,
 * and it also sets up the notification and worker singletons.
 */
package com.calldorado.inappupdate

import android.app.Activity
import android.content.Context
import android.content.IntentSender
import android.content.pm.PackageManager
import android.util.Log
import androidx.work.WorkManager
import com.calldorado.inappupdate.InAppUpdateState.Available
import com.calldorado.inappupdate.InAppUpdateState.Downloaded
import com.calldorado.inappupdate.InAppUpdateState.Downloading
import com.calldorado.inappupdate.InAppUpdateState.NotAvailable
import com.calldorado.inappupdate.notification.NotificationManager
import com.calldorado.inappupdate.notification.WorkerScheduler
import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager
import com.google.android.play.core.install.InstallState
import com.google.android.play.core.install.InstallStateUpdatedListener
import com.google.android.play.core.install.model.InstallStatus
import com.google.android.play.core.install.model.UpdateAvailability
import java.util.concurrent.CopyOnWriteArrayList

internal class InAppUpdateManager(context: Context, private val appUpdateManager: AppUpdateManager) {
    private val preferences = InAppUpdatePreferences(context)
    /**
     * Copy-on-write, so a listener can register or unregister from inside a callback without
     * disturbing an iteration already in progress.
     */
    private val listeners = CopyOnWriteArrayList<(InAppUpdateState) -> Unit>()

    /**
     * Set only when checkForUpdate finds an available update, and cleared by every startUpdateFlow
     * attempt, so one check result launches at most one dialog.
     */
    private var latestUpdateInfo: AppUpdateInfo? = null
    /**
     * Last Play install state seen; used to detect the first DOWNLOADING event and to replay the
     * state to listeners added later.
     */
    private var lastInstallState: InstallState? = null

    private val versionCode = context.versionCode

    private val logHelper = InAppUpdateLogHelper(context, versionCode)

    /**
     * Type of the flow most recently started, used to tag download and install log events; null
     * until startUpdateFlow runs.
     */
    private var pendingUpdateType: InAppUpdateType? = null

    /**
     * Play Store install state listener. It is only registered while at least one
     * [InAppUpdateState] listener is registered.
     */
    private val installStateListener = InstallStateUpdatedListener { state ->
        onInstallStateChanged(state)
    }

    /**
     * Gets progress of the update from [AppUpdateInfo].
     */
    private fun getAppUpdateProgress(appUpdateInfo: AppUpdateInfo): Int {
        val totalBytesToDownload = appUpdateInfo.totalBytesToDownload()
        val bytesDownloaded = appUpdateInfo.bytesDownloaded()

        // Worked example: 50 of 200 bytes gives 25. With a total of 0, 0/0 is NaN and toInt yields
        // 0, while a positive count over 0 is Infinity, which toInt turns into Int.MAX_VALUE and
        // the check below caps at 100.
        val progressValue = ((bytesDownloaded.toDouble() / totalBytesToDownload) * 100).toInt()

        return if (progressValue <= 100) {
            progressValue
        } else {
            100
        }
    }

    /**
     * Gets progress of the update from [InstallState].
     */
    private fun getInstallProgress(installState: InstallState): Int {
        val totalBytesToDownload = installState.totalBytesToDownload()
        val bytesDownloaded = installState.bytesDownloaded()

        // Same arithmetic and edge cases as getAppUpdateProgress, applied to a live InstallState
        // instead of a one-off query result.
        val progressValue = ((bytesDownloaded.toDouble() / totalBytesToDownload) * 100).toInt()

        return if (progressValue <= 100) {
            progressValue
        } else {
            100
        }
    }

    /**
     * Notifies all listeners of state changes as indicated by the given [InstallState].
     */
    private fun onInstallStateChanged(installState: InstallState) =
        notifyListeners(installState, listeners)

    /**
     * Notifies given listener(s) of the state changes indicated by the given [InstallState].
     */
    private fun notifyListeners(
        installState: InstallState,
        listeners: Iterable<(InAppUpdateState) -> Unit>
    ) {
        // Notify listeners when update is being downloaded
        if (installState.installStatus() == InstallStatus.DOWNLOADING) {
            // Only the transition into DOWNLOADING is logged; later progress events with the same
            // status skip this and only update listeners.
            if (lastInstallState?.installStatus() != InstallStatus.DOWNLOADING) {
                Log.d(TAG, "In-App Update started downloading")
                pendingUpdateType?.let {
                    logHelper.logDownloading(it)
                }
            }
            val progress = getInstallProgress(installState)
            Log.d(TAG, "In-App Update download progress: $progress")

            listeners.forEach { it(Downloading(progress)) }
        } else if (installState.installStatus() == InstallStatus.DOWNLOADED) {
            Log.d(TAG, "In-App Update download complete")
            listeners.forEach { it(Downloaded) }
        } else if (installState.installStatus() == InstallStatus.INSTALLING) {
            Log.d(TAG, "In-App Update started installing")
            pendingUpdateType?.let {
                logHelper.logInstalling(it)
            }
        }

        // Stored after notifying, so the transition check above compares against the previous
        // status; a replay from registerListener also passes through here.
        lastInstallState = installState
    }

    /**
     * Registers an [InAppUpdateState] listener. If adding the first listener, also registers the
     * Play Store [InstallStateUpdatedListener] listener.
     */
    fun registerListener(listener: (InAppUpdateState) -> Unit) {
        // Only process this listener if it's not already registered
        if (!listeners.contains(listener)) {
            // Contains checks equality, so passing the same lambda object again is ignored; the
            // lambda is added before the replay so that the size check below counts it.
            listeners += listener

            // If we have pending state information, notify this new listener immediately
            lastInstallState?.let { notifyListeners(it, listOf(listener)) }

            // Only the first lambda attaches the Play listener; later ones share it.
            if (listeners.size == 1) {
                Log.d(TAG, "registered In-App Update state change listener")
                appUpdateManager.registerListener(installStateListener)
            }
        }
    }

    fun checkForUpdate(){
        // A null config stops the check silently, without notifying any listener.
        val config = InAppUpdateConfig.fetchConfig(versionCode) ?: return
        val isImmediate = config.isImmediateEligible()
        val isFlexible = config.isFlexibleEligible()

        Log.d(TAG, "Remote config: use immediate update = $isImmediate")
        Log.d(TAG, "Remote config: use flexible update = $isFlexible")

        if (isFlexible) {
            val lastDisplayed = preferences.getLastDisplayed()
            val currentTime = preferences.getCurrentTime()

            // If the clock reads earlier than the stored time, lastDisplayed counts as 0 and the
            // elapsed time becomes currentTime itself. Example: lastDisplayed 1_000_000, now
            // 1_500_000, duration 86_400_000 gives 500_000 elapsed, so the check returns with
            // 85_900_000 ms left.
            val timeSinceLastDisplayed =
                currentTime - if (currentTime < lastDisplayed) 0L else lastDisplayed

            if (timeSinceLastDisplayed < config.getFlexibleDurationMillis()) {
                val millisUntilNext = config.getFlexibleDurationMillis() - timeSinceLastDisplayed

                Log.d(
                    TAG,
                    "Milliseconds since last in-app update displayed: $timeSinceLastDisplayed"
                )
                Log.d(TAG, "Milliseconds until next in-app update check: $millisUntilNext")
                // Returning here also skips the immediate path, even when immediate is eligible.
                return
            }
        }

        if (isImmediate || isFlexible) {
            // Download status is checked before availability, so an update already in progress is
            // reported as Downloaded or Downloading rather than Available.
            appUpdateManager.getAppUpdateInfo().addOnSuccessListener { appUpdateInfo ->
                // Notify listeners update is downloaded and ready to be installed
                if (appUpdateInfo.installStatus() == InstallStatus.DOWNLOADED) {
                    Log.d(TAG, "In-App Update downloaded")
                    listeners.forEach { it(Downloaded) }
                }
                // Notify listeners update is downloading
                else if (appUpdateInfo.installStatus() == InstallStatus.DOWNLOADING) {
                    Log.d(TAG, "In-App Update downloading")

                    val progress = getAppUpdateProgress(appUpdateInfo)
                    listeners.forEach { it(Downloading(progress)) }
                }
                // Notify listeners update is available but not yet downloaded
                else if (appUpdateInfo.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE) {
                    // Immediate wins when both types are eligible, and either branch keeps the
                    // info for startUpdateFlow. When Play reports no available update, no state is
                    // emitted at all.
                    if (isImmediate) {
                        Log.d(TAG, "In-App Update (Immediate) available")
                        latestUpdateInfo = appUpdateInfo
                        listeners.forEach {
                            it(
                                Available(
                                    InAppUpdateType.IMMEDIATE
                                )
                            )
                        }
                    } else if (isFlexible) {
                        Log.d(TAG, "In-App Update (Flexible) available")
                        latestUpdateInfo = appUpdateInfo
                        listeners.forEach {
                            it(
                                Available(
                                    InAppUpdateType.FLEXIBLE
                                )
                            )
                        }
                    }
                }
            }
        } else {
            // NotAvailable here means the config made neither type eligible, not that Play
            // reported no update.
            listeners.forEach { it(NotAvailable) }
        }
    }

    fun completeUpdate(){
        // Finishes installing an update that was downloaded through the flexible flow.
        appUpdateManager.completeUpdate()
    }

    fun markUpdateDisplayed(){
        // Restarts the flexible throttle window checked in checkForUpdate and dismisses any
        // pending update notification; NotificationManager is initialized by initialize, which
        // this relies on.
        preferences.setLastDisplayed(preferences.getCurrentTime())
        NotificationManager.requireInstance().cancelNotification()
    }

    fun logUpdateShown(updateType: InAppUpdateType){
        logHelper.logNotification(updateType)
    }

    fun logUpdateResult(updateType: InAppUpdateType){
        logHelper.logFailed(updateType)
    }

    /**
     * Unregisters an [InAppUpdateState] listener. If removing the last listener, also unregisters the
     * Play Store [InstallStateUpdatedListener] listener.
     */
    fun unregisterListener(listener: (InAppUpdateState) -> Unit) {
        // Only process this listener if it's currently registered
        if (listeners.contains(listener)) {
            listeners -= listener
            // While no lambda is registered, the Play listener is detached, so install states
            // arriving in that time are not recorded in lastInstallState.
            if (listeners.isEmpty()) {
                Log.d(TAG, "unregistered In-App Update state change listener")
                appUpdateManager.unregisterListener(installStateListener)
            }
        }
    }

    fun startUpdateFlow(activity: Activity, updateType: InAppUpdateType) {
        // Does nothing unless checkForUpdate has stored update info since the last call.
        latestUpdateInfo?.also { appUpdateInfo ->
            try {
                Log.d(TAG, "Showing In-App Update request dialog")
                // Set before launching so that install-state logs during the flow carry this type;
                // it stays set after the flow ends.
                pendingUpdateType = updateType
                logHelper.logDialog(updateType)
                // The result is delivered to the activity's onActivityResult under
                // updateType.requestCode (1 for flexible, 2 for immediate).
                appUpdateManager.startUpdateFlowForResult(
                    appUpdateInfo,
                    updateType.value,
                    activity,
                    updateType.requestCode
                )
            } catch (e: IntentSender.SendIntentException) {
                // Failure is only logged. The finally block clears latestUpdateInfo either way, so
                // a retry needs a fresh checkForUpdate.
                Log.d(TAG, "Starting in-app update failed with error: ${e.message}")
            } finally {
                // Cleanup after starting update
                latestUpdateInfo = null
            }
        }
    }

    companion object {
        private const val TAG = "InAppUpdateManager"
        private const val FAKE_PLAY_KEY = "com.calldorado.inappupdate.fake_app_update_manager"

        /**
         * Manifest meta-data FAKE_PLAY_KEY set to true selects the app-update library's own
         * FakeAppUpdateManager, for a machine without Google Play.
         */
        private fun createAppUpdateManager(context: Context): AppUpdateManager {
            val metaData = context.packageManager
                .getApplicationInfo(context.packageName, PackageManager.GET_META_DATA).metaData
            // A missing meta-data bundle or key falls back to the real Play manager.
            return if (metaData?.getBoolean(FAKE_PLAY_KEY) == true) FakeAppUpdateManager(context)
            else AppUpdateManagerFactory.create(context)
        }

        /**
         * Volatile, so the unsynchronized null check in initialize reads the most recently
         * published instance.
         */
        @Volatile
        private var INSTANCE: InAppUpdateManager? = null

        fun requireInstance(): InAppUpdateManager {
            synchronized(this){
                // Throws until initialize has run.
                INSTANCE?.let { return it } ?: throw Exception("InAppUpdateManager not initialized yet")
            }
        }

        fun initialize(context: Context, appUpdateManager: AppUpdateManager? = null){
            // Later calls are ignored, including their appUpdateManager argument.
            if (INSTANCE != null) {
                return
            }

            // Must be ready before markUpdateDisplayed is used; the worker is then scheduled
            // before the manager itself exists.
            NotificationManager.initialize(context)

            WorkerScheduler.initialize(context, WorkManager.getInstance(context))
            WorkerScheduler.requireInstance().schedule()

            synchronized(this) {
                // An injected AppUpdateManager, such as a test fake, overrides the meta-data
                // choice.
                INSTANCE = InAppUpdateManager(context, appUpdateManager ?: createAppUpdateManager(context))
            }
        }
    }
}
