/*
 * Returns the repository's reminder-list flow unchanged; invoke does not suspend, so collecting
 * the flow is left to the caller.
 */
package info.myapp.allemailaccess.reminder.domain.usecases

import info.myapp.allemailaccess.reminder.domain.model.EmailReminder
import info.myapp.allemailaccess.reminder.domain.repository.RemindersRepository
import kotlinx.coroutines.flow.Flow

class GetAllRemindersUseCase (
    private val remindersRepository: RemindersRepository
) {
    operator fun invoke(): Flow<List<EmailReminder>> = remindersRepository.getAllReminders()
}
