package info.myapp.allemailaccess.reminder.domain.usecases

import android.annotation.SuppressLint
import com.google.android.gms.maps.model.LatLng
import info.myapp.allemailaccess.reminder.domain.LocationManager

/**
 * **Use Case:**
 *
 * - Gets the current GPS location of the device.
 */
class GetLocationUseCase (
    private val locationManager: LocationManager
) {
    /**
     * Suspends until the device location is returned.
     */
    @SuppressLint
    suspend operator fun invoke() =
        locationManager.getCurrentLocation()
}
