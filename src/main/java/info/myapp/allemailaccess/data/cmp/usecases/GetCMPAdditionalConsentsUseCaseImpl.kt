/*
 * Exposes the additional-consent result as a use case by passing the call straight to
 * CMPRepository.getAdditionalConsents, with no caching or changes to the result.
 */
package info.myapp.allemailaccess.data.cmp.usecases

import info.myapp.allemailaccess.domain.repositories.cmp.entities.AdditionalConsentsResultEntity
import info.myapp.allemailaccess.domain.repositories.cmp.usecases.GetCMPAdditionalConsentsUseCase
import info.myapp.allemailaccess.domain.repositories.preferences.CMPRepository

class GetCMPAdditionalConsentsUseCaseImpl(
    private val repository: CMPRepository,
) : GetCMPAdditionalConsentsUseCase {
    override fun execute(): AdditionalConsentsResultEntity {
        return repository.getAdditionalConsents()
    }
}
