/*
 * Sends each update analytics event through Calldorado.logEvent at most once per app version.
 * logOnce stores the versionCode under the event key in private SharedPreferences and skips the
 * event while the stored value matches. The public methods only pick the flexible or immediate key
 * for each stage, and any type other than FLEXIBLE is treated as immediate.
 */
package com.calldorado.inappupdate

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import com.calldorado.Calldorado

class InAppUpdateLogHelper(private val context: Context, private val versionCode: Long) {
    private var prefs: SharedPreferences =
        context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE)

    /**
     * The stored value defaults to 0 when absent. After an update to a new versionCode the stored
     * code differs, so each event fires once more for that version. apply() saves asynchronously
     * after the event is sent.
     */
    private fun logOnce(key: String) {
        when {
            prefs.getLong(key, 0) != versionCode -> {
                Log.d(TAG, "Log point: $key was send")
                Calldorado.logEvent(context, key)
                prefs.edit().putLong(key, versionCode).apply()
            }
        }
    }

    fun logNotification(updateType: InAppUpdateType) {
        when {
            updateType == InAppUpdateType.FLEXIBLE -> {
                logOnce(FLEXIBLE_UPDATE_NOTIFICATION_LOG_POINT)
            }

            else -> {
                logOnce(IMMEDIATE_UPDATE_NOTIFICATION_LOG_POINT)
            }
        }
    }

    fun logDialog(updateType: InAppUpdateType) {
        when {
            updateType == InAppUpdateType.FLEXIBLE -> {
                logOnce(FLEXIBLE_UPDATE_DIALOG_LOG_POINT)
            }

            else -> {
                logOnce(IMMEDIATE_UPDATE_DIALOG_LOG_POINT)
            }
        }
    }

    /**
     * Only flexible updates record the downloading and installing stages; for immediate updates
     * these methods do nothing.
     */
    fun logDownloading(updateType: InAppUpdateType) {
        when {
            updateType == InAppUpdateType.FLEXIBLE -> {
                logOnce(FLEXIBLE_UPDATE_DOWNLOADING)
            }

            else -> {
                // immediate updates will not log this information.
            }
        }
    }

    fun logFailed(updateType: InAppUpdateType) {
        when {
            updateType == InAppUpdateType.FLEXIBLE -> {
                logOnce(FLEXIBLE_UPDATE_FAILED)
            }

            else -> {
                logOnce(IMMEDIATE_UPDATE_FAILED)
            }
        }
    }

    fun logInstalling(updateType: InAppUpdateType) {
        when {
            updateType == InAppUpdateType.FLEXIBLE -> {
                logOnce(FLEXIBLE_UPDATE_INSTALLING)
            }

            else -> {
                // immediate updates will not log this information.
            }
        }
    }

    companion object {
        private const val IMMEDIATE_UPDATE_NOTIFICATION_LOG_POINT =
            "immediate_update_notification"
        private const val FLEXIBLE_UPDATE_NOTIFICATION_LOG_POINT =
            "flexible_update_notification"
        private const val IMMEDIATE_UPDATE_DIALOG_LOG_POINT = "immediate_update_dialog"
        private const val FLEXIBLE_UPDATE_DIALOG_LOG_POINT = "flexible_update_dialog"
        private const val IMMEDIATE_UPDATE_FAILED = "immediate_update_failed"
        private const val FLEXIBLE_UPDATE_FAILED = "flexible_update_failed"
        private const val FLEXIBLE_UPDATE_DOWNLOADING = "flexible_update_downloading"
        private const val FLEXIBLE_UPDATE_INSTALLING = "flexible_update_installing"
        private const val TAG = "InAppUpdateLogHelper"
        /**
         * Preferences file that holds the last versionCode logged for each event key.
         */
        private const val PREFERENCES = "IN_APP_UPDATE_PREFERENCES"
    }
}
