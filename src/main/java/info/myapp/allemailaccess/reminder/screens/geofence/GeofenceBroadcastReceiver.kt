/*
 * Receives geofence transition broadcasts and turns them into reminder notifications. onReceive
 * checks the event and logs a status string when the event is missing or failed. For enter and
 * exit transitions it passes the triggering location to showNotification. That method collects the
 * reminder list on GlobalScope and tests every reminder that has coordinates against the location
 * with LocationManagerImpl. Each match goes to sendNotification, which registers the channel and
 * posts a notification that opens MainActivity with the reminder as an extra. All notifications
 * share one channel id and one notification id.
 */
package info.myapp.allemailaccess.reminder.screens.geofence

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.location.Location
import android.media.AudioAttributes
import android.os.Build
import android.provider.Settings
import android.util.Log

import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat

import com.google.android.gms.location.Geofence
import com.google.android.gms.location.GeofenceStatusCodes
import com.google.android.gms.location.GeofencingEvent

import info.myapp.allemailaccess.R
import info.myapp.allemailaccess.presentation.main.ui.MainActivity
import info.myapp.allemailaccess.reminder.data.remote.LocationManagerImpl
import info.myapp.allemailaccess.reminder.domain.model.EmailReminder
import info.myapp.allemailaccess.reminder.domain.usecases.GetAllRemindersUseCase

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

class GeofenceBroadcastReceiver : BroadcastReceiver(), KoinComponent {

    /**
     * Resolved lazily from Koin, on first use inside the coroutine in showNotification.
     */
    val getReminderUseCase: GetAllRemindersUseCase by inject()

    override fun onReceive(context: Context, intent: Intent) {

        // Returns null when the intent carries no geofencing event.
        val geofencingEvent = GeofencingEvent.fromIntent(intent)
        if (geofencingEvent != null) {
            if (geofencingEvent.hasError()) {
                geoError(geofencingEvent.errorCode)
                return
            }
        } else {
            // With no event there is no error code to read, so a fixed code is logged instead.
            geoError(0)
            return
        }
        // Get the transition type.
        when (geofencingEvent.geofenceTransition) {
            Geofence.GEOFENCE_TRANSITION_ENTER -> {
                val location = geofencingEvent.triggeringLocation
                if (location != null) {
                    showNotification(context, location)
                } else {
                    Log.e(TAG, "Location is null")
                }
                // Logged even when the location was null and nothing was shown.
                Log.i(TAG, "SHOW NOTIFICATION")
            }
            Geofence.GEOFENCE_TRANSITION_EXIT -> {
                val location = geofencingEvent.triggeringLocation
                if (location != null) {
                    showNotification(context, location)
                } else {
                    Log.e(TAG, "Location is null")
                }
                Log.i(TAG, "SHOW NOTIFICATION")
            }
            else -> {
                Log.i(TAG, "OUTSIDE SCOPE")
            }
        }
    }

    private fun geoError(errorCode: Int) {
        val errorMessage = GeofenceStatusCodes.getStatusCodeString(errorCode)
        Log.e(TAG, errorMessage)
    }

    fun showNotification(context: Context, location: Location) {
        val lat = location.latitude
        val lon = location.longitude
        // The coroutine outlives onReceive and is not tied to the receiver. collect keeps running
        // as long as the flow emits, so each new emission checks every reminder again and can post
        // again.
        GlobalScope.launch {
            Log.d(TAG, " start launcher")
            getReminderUseCase().collect { reminderList ->
                Log.d(TAG, " list "+reminderList.size)
                reminderList.forEach {
                    if (it.latitude != null && it.longitude != null) {
                        // A new LocationManagerImpl is built for each reminder that has both
                        // coordinates.
                        val lm = LocationManagerImpl(context)
                        val isInRange = lm.isLocationInRange(
                            lat,
                            lon,
                            it.latitude,
                            it.longitude,
                            50
                        )
                        Log.d(TAG, " is in range: $isInRange")
                        // The == true check treats both null and false as out of range.
                        if (isInRange == true) {
                            sendNotification(context, it)
                            Log.i(TAG, "reminder in range " + it.title)
                        }
                    }
                }
            }
        }
    }

    fun sendNotification(context: Context, reminder: EmailReminder) {
        val title = context.getString(R.string.geofence_notify_title)
        val bodyMessage = reminder.title

        createNotificationChannel(context)

        val contentIntent = Intent(context, MainActivity::class.java)
        // NEW_TASK is needed to start an activity from a receiver context; CLEAR_TASK also clears
        // any task the app already has.
        contentIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        // Passing the reminder as an extra needs EmailReminder to be Parcelable or Serializable.
        contentIntent.putExtra("reminder", reminder)

        // Request code 0 with FLAG_UPDATE_CURRENT means every notification shares one
        // PendingIntent, and its extras are replaced by the newest reminder.
        val pendingIntent = PendingIntent.getActivity(
            context,
            0,
            contentIntent,
            PendingIntent.FLAG_MUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
        )

        // This id must match the channel made in createNotificationChannel, or nothing is shown on
        // API 26 and above.
        val builder = NotificationCompat.Builder(context, "1234")
            .setSmallIcon(R.mipmap.ic_launcher_round)
            .setContentTitle(title)
            .setContentText(bodyMessage)
            .setAutoCancel(true)
            .setContentIntent(pendingIntent)
            .setPriority(NotificationCompat.PRIORITY_HIGH)

        with(NotificationManagerCompat.from(context)) {
            // Fixed id, so each post replaces the one before it. If three reminders are in range,
            // only the third stays visible.
            notify(13333, builder.build())
        }

    }

    /**
     * Runs on every send. Creating a channel whose id already exists does not make a duplicate.
     */
    private fun createNotificationChannel(context: Context) {
        // Create the NotificationChannel, but only on API 26+ because
        // the NotificationChannel class is new and not in the support library
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val name: String = "notification"
            val description = "Notes reminder"
            val importance = NotificationManager.IMPORTANCE_HIGH
            val channel: NotificationChannel = NotificationChannel("1234", name, importance)
            channel.setDescription(description)
            // Register the channel with the system. You can't change the importance
            // or other notification behaviors after this.
            val notificationManager = context.getSystemService(
                NotificationManager::class.java
            )
            // Throws if the system returns no NotificationManager.
            notificationManager!!.createNotificationChannel(channel)
            val AUDIO_ATTRIBUTES = AudioAttributes.Builder()
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .setUsage(AudioAttributes.USAGE_ALARM)
                .build()
            channel.setSound(Settings.System.DEFAULT_NOTIFICATION_URI, AUDIO_ATTRIBUTES)
        }
    }

    companion object {
         val TAG = GeofenceBroadcastReceiver::class.java.simpleName

    }
}
