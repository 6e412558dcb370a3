/*
 * Declares the CMP data contract: read and write the consent-required flag, fetch the additional
 * consents, and read the consent string and the accepted state.
 */
package info.myapp.allemailaccess.domain.repositories.preferences

import info.myapp.allemailaccess.domain.repositories.cmp.entities.AdditionalConsentsResultEntity

interface CMPRepository {
    fun isConsentRequired(): Boolean

    fun setConsentRequired(isRequired:Boolean)

    fun getAdditionalConsents(): AdditionalConsentsResultEntity

    fun getConsentString(): String

    fun isConsentAccepted(): Boolean

}
