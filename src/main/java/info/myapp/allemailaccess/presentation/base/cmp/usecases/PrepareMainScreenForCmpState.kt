/*
 * Decides whether the consent flow is skipped. It is skipped when consent is not required or when
 * no internet is available.
 */
package info.myapp.allemailaccess.presentation.base.cmp.usecases

import info.myapp.allemailaccess.domain.repositories.cmp.usecases.IsConsentRequiredUseCase

class PrepareMainScreenForCmpState(
    private val isConsentRequiredUseCase: IsConsentRequiredUseCase
) {
    fun shouldSkipCmpFlow(isInternetAvailable: Boolean): Boolean {
        val shouldSkip = !isConsentRequiredUseCase.get() || !isInternetAvailable
        return shouldSkip
    }
}
