/*
 * Declares a use case that sets and reads the consent-required flag.
 */
package info.myapp.allemailaccess.domain.repositories.cmp.usecases

interface IsConsentRequiredUseCase {
    fun setConsentRequired(isRequired:Boolean)

    fun get(): Boolean
}
