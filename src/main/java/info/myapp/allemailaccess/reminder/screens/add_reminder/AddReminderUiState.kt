/*
 * Immutable state for the add-reminder screen, whose derived flags decide whether saving and
 * opening the email link are allowed.
 */
package info.myapp.allemailaccess.reminder.screens.add_reminder

import com.google.android.gms.maps.model.LatLng
import info.myapp.allemailaccess.reminder.domain.model.EmailReminder

data class AddReminderUiState(
    val isFromNotification: Boolean = false,
    val reminder: EmailReminder = EmailReminder(),
    val canDelete: Boolean = false,
    val autoSuggestions: List<String>? = null,
    val searchPlace: LatLng? = null,
) {

    /**
     * True only when the screen was opened from a notification and the reminder has both an email
     * title and a URL.
     */
    val canOpenEmailUrl: Boolean
        get() = isFromNotification && reminder.emailTitle != null && reminder.emailUrl != null

    /**
     * Needs a non-empty title, a non-empty location title and both coordinates. For example, a
     * picked place with a blank title still gives false.
     */
    val canSave: Boolean
        get() {
            return reminder.title.isNotEmpty()
                    && reminder.locationTitle.isNotEmpty()
                    && reminder.latitude != null
                    && reminder.longitude != null
        }
}
