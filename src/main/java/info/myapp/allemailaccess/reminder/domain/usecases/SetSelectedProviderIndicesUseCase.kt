/*
 * Hands the chosen provider indices to the repository unchanged; GetSelectedProvidersUseCase later
 * maps them to providers in this order.
 */
package info.myapp.allemailaccess.reminder.domain.usecases

import info.myapp.allemailaccess.reminder.domain.repository.EmailProvidersRepository

class SetSelectedProviderIndicesUseCase(
    private val emailProvidersRepository: EmailProvidersRepository
) {
    operator fun invoke(indices: List<Int>) {
        emailProvidersRepository.setSelectedProviderIndices(indices)
    }
}
