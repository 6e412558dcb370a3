/*
 * Contract for a nullable current position and a within-distance test between two points.
 */
package info.myapp.allemailaccess.reminder.domain

import com.google.android.gms.maps.model.LatLng

interface LocationManager {
    suspend fun getCurrentLocation(): LatLng?
    fun isLocationInRange(centerLat: Double, centerLng: Double, testLat: Double, testLng: Double, meters: Int): Boolean
}
