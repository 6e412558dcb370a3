/*
 * Maps stored indices to providers by matching each index against a provider's id in the providers
 * list, not its position there.
 */
package info.myapp.allemailaccess.reminder.domain.usecases

import info.myapp.allemailaccess.reminder.domain.repository.EmailProvidersRepository
import info.myapp.allemailaccess.utilities.EmailProvider
import info.myapp.allemailaccess.utilities.providers

class GetSelectedProvidersUseCase(
    private val emailProvidersRepository: EmailProvidersRepository
) {
    operator fun invoke(): List<EmailProvider> = buildList {
        // Indices with no matching provider are dropped, and a repeated index adds the same
        // provider again.
        val indices = emailProvidersRepository.getSelectedProviderIndices()
        
        // Keeps the order of the selected indices
        addAll(
            indices
                .mapNotNull { index -> providers.firstOrNull { provider -> provider.id == index } }
        )
    }
}
