/*
 * Abstracts reverse lookup of a coordinate into a nullable address string.
 */
package info.myapp.allemailaccess.reminder.domain

import com.google.android.gms.maps.model.LatLng

interface GeoCoderManager {
    suspend fun getAddress(latLng: LatLng): String?
}
