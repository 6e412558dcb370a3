package info.myapp.allemailaccess.reminder.domain.usecases

import com.google.android.gms.maps.model.LatLng
import info.myapp.allemailaccess.reminder.domain.GeoCoderManager

/**
 * **Use Case:**
 *
 * - Resolves the address of the given coordinates.
 */
class GetLocationAddressUseCase (
    private val geoCoderManager: GeoCoderManager
) {
    /**
     * Suspends while the address for the coordinates is resolved.
     */
    suspend operator fun invoke(latLng: LatLng) =
        geoCoderManager.getAddress(latLng)
}
