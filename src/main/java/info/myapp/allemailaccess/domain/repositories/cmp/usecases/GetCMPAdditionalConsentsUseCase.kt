/*
 * Declares a use case whose execute returns an AdditionalConsentsResultEntity.
 */
package info.myapp.allemailaccess.domain.repositories.cmp.usecases

import info.myapp.allemailaccess.domain.repositories.cmp.entities.AdditionalConsentsResultEntity

interface GetCMPAdditionalConsentsUseCase {
    fun execute(): AdditionalConsentsResultEntity

}
