package info.myapp.allemailaccess.reminder.domain.usecases

import info.myapp.allemailaccess.reminder.domain.GeofenceManager
import info.myapp.allemailaccess.reminder.domain.model.EmailReminder
import info.myapp.allemailaccess.reminder.domain.repository.RemindersRepository

/**
 * Saves a reminder and, if it has a location, registers a geofence for it.
 */
class AddReminderUseCase(
    private val remindersRepository: RemindersRepository,
    private val geofenceManager: GeofenceManager
) {
    suspend operator fun invoke(reminder: EmailReminder): Long {
        // The repository write comes before the geofence, so a failed save never leaves a geofence
        // behind.
        val newId = remindersRepository.addReminder(reminder)

        // Create geofence for new reminder
        if (reminder.latitude != null && reminder.longitude != null) {
            // The geofence key is the saved reminder's id as text, the same key
            // DeleteReminderUseCase removes.
            geofenceManager.createGeofence(
                newId.toString(),
                reminder.latitude,
                reminder.longitude
            )
        }
        return newId
    }
}
