/*
 * Records in the repository that edit mode was shown; it takes no value, so it can only set the
 * flag.
 */
package info.myapp.allemailaccess.reminder.domain.usecases

import info.myapp.allemailaccess.reminder.domain.repository.EmailProvidersRepository

class SetEditModeShownUseCase(
    private val emailProvidersRepository: EmailProvidersRepository
) {
    operator fun invoke() {
        emailProvidersRepository.setEditModeShown()
    }
}
