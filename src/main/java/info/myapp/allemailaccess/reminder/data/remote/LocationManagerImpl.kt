/*
 * Supplies a one-shot current location from the fused location provider and a distance test
 * between two coordinates. getCurrentLocation starts high-accuracy updates. It resumes with the
 * first location reported, or with null if location is reported unavailable, and unregisters the
 * callback in each case and on cancellation. isLocationInRange is a plain calculation with
 * Location.distanceBetween.
 */
package info.myapp.allemailaccess.reminder.data.remote

import android.content.Context
import android.location.Location
import android.os.Looper
import androidx.annotation.RequiresPermission
import com.google.android.gms.location.LocationAvailability
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationResult
import com.google.android.gms.location.LocationServices
import com.google.android.gms.maps.model.LatLng
import info.myapp.allemailaccess.reminder.domain.LocationManager
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume

class LocationManagerImpl(private val context: Context): LocationManager {

    @RequiresPermission
    override suspend fun getCurrentLocation(): LatLng? = suspendCancellableCoroutine { continuation ->
        val locationRequest = LocationRequest.Builder(LocationRequest.PRIORITY_HIGH_ACCURACY, 10000).apply {
            setMinUpdateIntervalMillis(5000L)
        }.build()

        val client = LocationServices.getFusedLocationProviderClient(context)

        val callback = object: LocationCallback() {
            override fun onLocationResult(result: LocationResult) {
                // Only the first reported location is used
                result.locations.forEach { location ->
                    continuation.resume(LatLng(location.latitude, location.longitude))
                    // Unregistering and returning end the loop after the first location, so no
                    // further batch resumes the continuation again.
                    client.removeLocationUpdates(this)
                    return
                }
            }

            // Location turned off, or no fix to be had: there is no current location.
            override fun onLocationAvailability(availability: LocationAvailability) {
                // isActive stops a late unavailability notice from resuming a call that a location
                // has already completed.
                if (!availability.isLocationAvailable && continuation.isActive) {
                    continuation.resume(null)
                    client.removeLocationUpdates(this)
                }
            }
        }
        // A caller that stops waiting stops the updates too.
        continuation.invokeOnCancellation { client.removeLocationUpdates(callback) }
        // Callbacks run on the main looper.
        client.requestLocationUpdates(locationRequest, callback, Looper.getMainLooper())
    }

    override fun isLocationInRange(
        centerLat: Double,
        centerLng: Double,
        testLat: Double,
        testLng: Double,
        meters: Int
    ): Boolean {
        // distanceBetween writes the distance in metres into the first element. The bound is
        // inclusive, so 100.0 m with meters = 100 counts as in range.
        val result = FloatArray(1)
        Location.distanceBetween(centerLat, centerLng, testLat, testLng, result)
        return result[0] <= meters
    }
}
