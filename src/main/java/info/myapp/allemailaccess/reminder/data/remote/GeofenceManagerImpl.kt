/*
 * Registers and removes circular geofences with Google Play services so that entering or leaving a
 * reminder's location is delivered to GeofenceBroadcastReceiver. createGeofence builds a request
 * for one region, pairs it with a broadcast PendingIntent and logs whether adding succeeded. The
 * key given at creation becomes the request id that removeGeofence needs to drop that same region.
 */
package info.myapp.allemailaccess.reminder.data.remote

import android.annotation.SuppressLint
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.util.Log
import com.google.android.gms.location.Geofence
import com.google.android.gms.location.GeofencingRequest
import com.google.android.gms.location.LocationServices
import info.myapp.allemailaccess.reminder.domain.GeofenceManager
import info.myapp.allemailaccess.reminder.screens.geofence.GeofenceBroadcastReceiver

class GeofenceManagerImpl(
    private val context: Context
): GeofenceManager {

    private fun getGeofencePendingIntent(context: Context): PendingIntent {
        val intent = Intent(context, GeofenceBroadcastReceiver::class.java)
        // Request code 0 and the same Intent give every geofence one shared PendingIntent, updated
        // in place. It is mutable so the geofencing service can add the triggering event to it
        // before sending.
        return PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE)
    }

    @SuppressLint
    private fun getGeofencingRequest(key: String, latitude: Double, longitude: Double): GeofencingRequest {
        // A 100-metre circle that reports both entering and exiting. Because -1 is
        // Geofence.NEVER_EXPIRE, it stays registered until removed.
        val geofence = Geofence.Builder()
            .setRequestId(key)
            .setCircularRegion(latitude, longitude, 100f)
            .setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER or Geofence.GEOFENCE_TRANSITION_EXIT)
            .setExpirationDuration(-1L)
            .build()

        return GeofencingRequest.Builder().apply {
            // Fires an enter event at once if the device is already inside the circle when the
            // fence is added.
            setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER)
            addGeofence(geofence)
        }.build()
    }

    @SuppressLint
    override fun createGeofence(key: String, latitude: Double, longitude: Double) {
        LocationServices.getGeofencingClient(context).addGeofences(
            getGeofencingRequest(key, latitude, longitude),
            getGeofencePendingIntent(context)
        ).addOnSuccessListener {
            Log.d(TAG, "Successfully created geofence with key = $key")
        }.addOnFailureListener {
            Log.d(TAG, "Failed to create Geofence with key = $key: ${it.message}")
        }
    }

    override fun removeGeofence(key: String) {
        // Matches by the request id set in createGeofence, so the same key string must be passed.
        LocationServices.getGeofencingClient(context).removeGeofences(listOf(key))
    }

    companion object {
        private val TAG = GeofenceManagerImpl::class.java.simpleName
    }
}
