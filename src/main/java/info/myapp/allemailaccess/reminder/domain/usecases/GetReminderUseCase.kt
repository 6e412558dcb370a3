/*
 * Looks up a single reminder by id through the repository and returns its result as is, including
 * null.
 */
package info.myapp.allemailaccess.reminder.domain.usecases

import info.myapp.allemailaccess.reminder.domain.model.EmailReminder
import info.myapp.allemailaccess.reminder.domain.repository.RemindersRepository

class GetReminderUseCase(
    private val remindersRepository: RemindersRepository
) {
    operator fun invoke(id: Int) = remindersRepository.getReminder(id)
}
