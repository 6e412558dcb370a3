/*
 * Turns a map coordinate into a single readable address line using the platform Geocoder with the
 * device's default locale. The suspend method wraps the lookup in a coroutine. On API 33 and later
 * it uses the listener-based call, and earlier it calls the blocking one directly. Both paths pass
 * the result list to the private formatter. Geocoder errors and thrown exceptions resume with an
 * empty string, while a null or empty result list falls back to the raw coordinates.
 */
package info.myapp.allemailaccess.reminder.data.remote

import android.content.Context
import android.location.Address
import android.location.Geocoder
import android.os.Build
import com.google.android.gms.maps.model.LatLng
import info.myapp.allemailaccess.reminder.domain.GeoCoderManager
import java.util.Locale
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine

class GeoCoderManagerImpl(
    context: Context
): GeoCoderManager {

    private val geocoder = Geocoder(context, Locale.getDefault())

    override suspend fun getAddress(latLng: LatLng): String = suspendCoroutine { continuation ->
        try {
            // Both branches ask for at most one result, and only the first is formatted.
            if (Build.VERSION.SDK_INT >= 33) {
                geocoder.getFromLocation(
                    latLng.latitude,
                    latLng.longitude,
                    1,
                    object : Geocoder.GeocodeListener {
                        override fun onGeocode(addresses: MutableList<Address>) {
                            // Resumed from the listener callback; a call that reaches neither
                            // callback leaves the coroutine suspended.
                            continuation.resume(getAddress(latLng,  addresses))
                        }

                        // A geocoder error gives an empty string, not the coordinate fallback used
                        // for an empty result.
                        override fun onError(errorMessage: String?) {
                            continuation.resume("")
                        }
                    }
                )
            } else {
                // This call runs on the caller's thread and blocks it until the lookup returns.
                val addresses = geocoder.getFromLocation(latLng.latitude, latLng.longitude, 1)
                continuation.resume(getAddress(latLng, addresses))
            }
        } catch (e: Exception) {
            // Anything thrown while starting either lookup is reported as an empty string, the
            // same as a listener error.
            continuation.resume("")
        }
    }

    /**
     * Joins the non-null parts of the first address, from street number up to the state-level
     * area, each followed by a space except adminArea. With only locality X and adminArea Y it
     * gives "X Y", and with adminArea null the text ends in a space. With no address it gives
     * "latitude longitude", for example "48.85 2.35".
     */
    private fun getAddress(latLng: LatLng, addresses: List<Address>?): String {
        var address = ""
        if (!addresses.isNullOrEmpty()) {
            if (addresses[0].subThoroughfare != null)
                address += addresses[0].subThoroughfare + " "
            if (addresses[0].thoroughfare != null)
                address += addresses[0].thoroughfare + " "
            if (addresses[0].locality != null)
                address += addresses[0].locality + " "
            if (addresses[0].postalCode != null)
                address += addresses[0].postalCode + " "
            if (addresses[0].subAdminArea != null)
                address += addresses[0].subAdminArea + " "
            if (addresses[0].adminArea != null)
                address += addresses[0].adminArea
        } else {
            address = "${latLng.latitude} ${latLng.longitude}"
        }

        return address
    }
}
