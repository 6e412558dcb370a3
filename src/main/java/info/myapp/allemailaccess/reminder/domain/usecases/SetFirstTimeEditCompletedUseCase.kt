/*
 * Records in the repository that the first edit is done, which is the flag IsFirstTimeEditUseCase
 * later reads back.
 */
package info.myapp.allemailaccess.reminder.domain.usecases

import info.myapp.allemailaccess.reminder.domain.repository.EmailProvidersRepository

class SetFirstTimeEditCompletedUseCase(
    private val emailProvidersRepository: EmailProvidersRepository
) {
    operator fun invoke() {
        emailProvidersRepository.setFirstTimeEditCompleted()
    }
}
