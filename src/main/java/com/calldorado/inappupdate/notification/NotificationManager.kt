/*
 * Builds, posts and cancels one high-priority app-update notification, always under channel "1001"
 * and notification id 1001. It is a process-wide singleton: initialize must run once before any
 * requireInstance call, or that call throws. showUpdateNotification first registers the channel on
 * API 26+, then builds the notification from the app icon, the update strings and a tap intent
 * read from manifest metadata. It posts only when notification permission is granted.
 * cancelNotification removes that same notification by its shared id.
 */
package com.calldorado.inappupdate.notification

import android.Manifest
import android.app.Notification
import android.app.NotificationChannel
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import com.calldorado.inappupdate.R
import com.calldorado.inappupdate.loadClassOrNull

class NotificationManager private constructor(
    private val context: Context,
    private val notificationManagerCompat: NotificationManagerCompat,
    private val platformManager: android.app.NotificationManager
) {
    /**
     * Reads the activity class name from the app's manifest metadata. Returns null when the
     * metadata, the key or the class is missing, and the notification then has no tap action.
     */
    private fun createContentIntent(): PendingIntent? {
        val appInfo = context.packageManager.getApplicationInfo(context.packageName, PackageManager.GET_META_DATA)
        val activityName = appInfo.metaData?.getString("com.calldorado.inappupdate.notification_activity", null) ?: return null
        val activityClass = loadClassOrNull(context, activityName) ?: return null

        val launchIntent = Intent(context, activityClass).apply {
            // CLEAR_TASK together with NEW_TASK launches the activity into a fresh task, which is
            // needed because the context is not necessarily an activity.
            flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
        }
        Log.d("NotificationManager", "Intent to launch ${launchIntent} action: ${launchIntent.action}")
        // Request code 0 with FLAG_UPDATE_CURRENT makes repeated calls reuse and refresh one
        // PendingIntent. FLAG_IMMUTABLE meets the mutability-flag requirement on Android 12 and
        // later.
        val pendingIntentFlags = PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        return PendingIntent.getActivity(context, 0, launchIntent, pendingIntentFlags)
    }

    private fun createNotificationChannel() {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channelName: CharSequence = context.getString(R.string.inapp_update_notification_title)
            // This channel id must match the id passed to NotificationCompat.Builder in
            // showUpdateNotification.
            val channel = NotificationChannel("1001", channelName, android.app.NotificationManager.IMPORTANCE_HIGH)
            channel.lockscreenVisibility = Notification.VISIBILITY_PUBLIC
            channel.setShowBadge(true)
            platformManager.createNotificationChannel(channel)

        }
    }

    /**
     * Uses the same id 1001 that showUpdateNotification posts with, so it removes that
     * notification. It does nothing if none is showing.
     */
    fun cancelNotification() {
        notificationManagerCompat.cancel(1001)

    }

    fun showUpdateNotification() {

        // Channels exist only from API 26. Registering an existing id again does not create a
        // duplicate, so calling this before every post is allowed.
        createNotificationChannel()

        // Flag 0 is enough here, because only the launcher icon resource id is read from
        // ApplicationInfo.
        val smallIcon = context.packageManager.getApplicationInfo(
            context.packageName, 0
        ).icon

        // Auto-cancel dismisses the notification on tap. PRIORITY_HIGH only matters on devices
        // below API 26, where channel importance does not apply.
        val builder = NotificationCompat.Builder(context, "1001")
            .setSmallIcon(smallIcon)
            .setAutoCancel(true)
            .setContentTitle(context.getString(R.string.inapp_update_notification_title))
            .setContentText(context.getString(R.string.inapp_update_notification_text))
            .setContentIntent(createContentIntent())
            .setPriority(NotificationCompat.PRIORITY_HIGH)

        // The builder is already prepared, but nothing is posted without the permission; only a
        // warning is logged.
        if(ContextCompat.checkSelfPermission(context, Manifest.permission.POST_NOTIFICATIONS) != PackageManager.PERMISSION_GRANTED) {
            Log.w("NotificationManagerInAppUpdate", "displayUpdateNotification: Missing post-notification permission")
            return
        }
        // Posting again with id 1001 replaces any notification already showing, so repeated calls
        // do not stack.
        notificationManagerCompat.notify(1001, builder.build())

    }

    companion object {
        @Volatile
        private var instance: NotificationManager? = null

        /**
         * Throws if initialize has not run yet.
         */
        fun requireInstance(): NotificationManager =
            synchronized(this) {
                if (instance == null) {
                    throw Exception("NotificationManager not initialized yet")
                }
                instance!!
            }

        /**
         * Throws on a second call, so the first context passed in is kept for the life of the
         * process.
         */
        fun initialize(
            context: Context
        ) {
            synchronized(this) {
                if (instance != null) {
                    throw Exception("NotificationManager already initialized")
                }

                instance = NotificationManager(
                    context,
                    NotificationManagerCompat.from(context),
                    context.getSystemService(Context.NOTIFICATION_SERVICE) as android.app.NotificationManager
                )
            }
        }
    }
}
