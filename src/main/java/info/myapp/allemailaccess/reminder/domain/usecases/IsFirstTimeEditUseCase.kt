/*
 * Reads the first-time-edit flag from the repository; SetFirstTimeEditCompletedUseCase marks that
 * first edit as done.
 */
package info.myapp.allemailaccess.reminder.domain.usecases

import info.myapp.allemailaccess.reminder.domain.repository.EmailProvidersRepository

class IsFirstTimeEditUseCase(
    private val emailProvidersRepository: EmailProvidersRepository
) {
    operator fun invoke(): Boolean =
        emailProvidersRepository.isFirstTimeEdit()
}
