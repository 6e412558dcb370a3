/*
 * Carries an additional-consents result: one ads flag plus an untyped list.
 */
package info.myapp.allemailaccess.domain.repositories.cmp.entities

data class AdditionalConsentsResultEntity(
    val allowPersonalisedAdsInCdo: Boolean,
    val inAppConsentsGiven: List<*>
)
