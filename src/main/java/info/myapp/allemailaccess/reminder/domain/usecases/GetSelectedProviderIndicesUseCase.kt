/*
 * Reads the stored selected provider indices straight from the repository, with no filtering or
 * mapping.
 */
package info.myapp.allemailaccess.reminder.domain.usecases

import info.myapp.allemailaccess.reminder.domain.repository.EmailProvidersRepository

class GetSelectedProviderIndicesUseCase(
    private val emailProvidersRepository: EmailProvidersRepository
) {
    operator fun invoke(): List<Int> =
        emailProvidersRepository.getSelectedProviderIndices()
}
