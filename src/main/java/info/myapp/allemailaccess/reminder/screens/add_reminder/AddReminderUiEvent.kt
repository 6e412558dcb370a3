/*
 * Event asking the add-reminder screen to move its map camera, optionally zooming or animating.
 */
package info.myapp.allemailaccess.reminder.screens.add_reminder

import com.google.android.gms.maps.model.LatLng

sealed class AddReminderUiEvent {
    data class MoveMapCamera(val latLng: LatLng, val zoom: Boolean, val animate: Boolean) :
        AddReminderUiEvent()
}
