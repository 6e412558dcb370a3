/*
 * Answers whether personalised ads are allowed by reading one flag from the additional consents
 * result.
 */
package info.myapp.allemailaccess.presentation.base.cmp.usecases

import info.myapp.allemailaccess.domain.repositories.cmp.entities.AdditionalConsentsResultEntity
import info.myapp.allemailaccess.domain.repositories.cmp.usecases.GetCMPAdditionalConsentsUseCase

class ShouldAllowPersonalisedAdsUseCase(
    private val additionalConsentsUseCase: GetCMPAdditionalConsentsUseCase
) {
    /**
     * This is a getter, so every read runs the use case again and no result is kept.
     */
    private val additionalConsents: AdditionalConsentsResultEntity
        get() = additionalConsentsUseCase.execute()

    fun shouldAllowPersonalisedAds(): Boolean {
        return additionalConsents.allowPersonalisedAdsInCdo
    }

}
