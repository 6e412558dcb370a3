/*
 * Contract for adding and removing key-identified geofences with one shared radius constant.
 */
package info.myapp.allemailaccess.reminder.domain

interface GeofenceManager {
    fun createGeofence(key: String, latitude: Double, longitude: Double)
    fun removeGeofence(key: String)

    companion object {
        const val GEOFENCE_RADIUS_IN_METERS = 100f
    }
}
