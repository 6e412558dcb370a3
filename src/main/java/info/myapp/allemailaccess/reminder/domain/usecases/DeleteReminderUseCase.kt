/*
 * Deletes a reminder from the repository, then removes its geofence, keyed by the reminder's id as
 * text.
 */
package info.myapp.allemailaccess.reminder.domain.usecases

import info.myapp.allemailaccess.reminder.domain.GeofenceManager
import info.myapp.allemailaccess.reminder.domain.model.EmailReminder
import info.myapp.allemailaccess.reminder.domain.repository.RemindersRepository

class DeleteReminderUseCase(
    private val remindersRepository: RemindersRepository,
    private val geofenceManager: GeofenceManager
) {
    suspend operator fun invoke(reminder: EmailReminder)  {

        // If this delete throws, the geofence removal below is never reached.
        remindersRepository.deleteReminder(reminder)
        // Remove geofence
        geofenceManager.removeGeofence(reminder.id.toString())
    }
}
