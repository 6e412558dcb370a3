/*
 * Wraps CMPRepository to store the consent-required flag and to combine repository checks into one
 * consent decision.
 */
package info.myapp.allemailaccess.data.cmp.usecases

import info.myapp.allemailaccess.domain.repositories.cmp.usecases.IsConsentRequiredUseCase
import info.myapp.allemailaccess.domain.repositories.preferences.CMPRepository

class IsConsentRequiredUseCaseImpl(
    private val repository: CMPRepository,
) : IsConsentRequiredUseCase {

    override fun setConsentRequired(isConsentRequired: Boolean) {
        repository.setConsentRequired(isConsentRequired)
    }

    /**
     * True only when isConsentAccepted holds and either the stored flag is set or no TC string is
     * saved; e.g. accepted, flag false, empty string gives true.
     */
    override fun get(): Boolean {
        return repository.isConsentAccepted() &&
                (repository.isConsentRequired() || repository.getConsentString().isEmpty())
    }
}
