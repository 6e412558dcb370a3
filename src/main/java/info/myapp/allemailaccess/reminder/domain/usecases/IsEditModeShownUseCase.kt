/*
 * Reads the flag that SetEditModeShownUseCase sets, reporting whether edit mode has already been
 * shown.
 */
package info.myapp.allemailaccess.reminder.domain.usecases

import info.myapp.allemailaccess.reminder.domain.repository.EmailProvidersRepository

class IsEditModeShownUseCase (
    private val emailProvidersRepository: EmailProvidersRepository
) {
    operator fun invoke(): Boolean =
        emailProvidersRepository.isEditModeShown()
}
