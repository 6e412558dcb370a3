/*
 * Parcelable reminder record whose defaults allow an empty instance; its coordinates are optional.
 */
package info.myapp.allemailaccess.reminder.domain.model

import android.os.Parcelable
import com.google.android.gms.maps.model.LatLng
import kotlinx.parcelize.Parcelize

@Parcelize
data class EmailReminder(
    val id: Int = 0,
    val title: String = "",
    val content: String? = null,
    val locationTitle: String = "",
    val latitude: Double? = null,
    val longitude: Double? = null,
    val emailTitle: String? = null,
    val emailUrl: String? = null
) : Parcelable {
    /**
     * Yields a LatLng only when both coordinates are set, otherwise null.
     */
    val latLng: LatLng?
        get() = if (latitude != null && longitude != null) {
            LatLng(latitude, longitude)
        } else null
}
