/*
 * Answers the use case with the repository's isConsentAccepted result directly; in
 * CMPRepositoryImpl that is the isEuropeanCountry check on the context.
 */
package info.myapp.allemailaccess.data.cmp.usecases

import info.myapp.allemailaccess.domain.repositories.cmp.usecases.IsUserInCMPCountry
import info.myapp.allemailaccess.domain.repositories.preferences.CMPRepository

class IsUserInCMPCountryImpl(
    private val repository: CMPRepository,
) : IsUserInCMPCountry {
    override fun get(): Boolean {
        return repository.isConsentAccepted()
    }
}
