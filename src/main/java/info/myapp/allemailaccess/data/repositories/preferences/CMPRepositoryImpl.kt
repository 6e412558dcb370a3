/*
 * Keeps consent-management state in the app's default SharedPreferences: a local required flag
 * plus the IABTCF_ keys defined by the IAB TCF standard. getAdditionalConsents parses the
 * additional-consent string against a fixed provider list. isConsentAccepted reads no preferences
 * and instead checks the device's region through isEuropeanCountry.
 */
package info.myapp.allemailaccess.data.repositories.preferences

import android.content.Context
import android.content.SharedPreferences
import androidx.preference.PreferenceManager
import info.myapp.allemailaccess.domain.repositories.cmp.AdditionalConsentProvider
import info.myapp.allemailaccess.domain.repositories.cmp.entities.AdditionalConsentsResultEntity
import info.myapp.allemailaccess.domain.repositories.preferences.CMPRepository
import info.myapp.allemailaccess.utilities.isEuropeanCountry

class CMPRepositoryImpl(
    private val context: Context
) : CMPRepository {

    private val requiredProviders = listOf(AdditionalConsentProvider.AppLovin)
    private val providers = listOf(AdditionalConsentProvider.AppLovin)

    override fun isConsentRequired(): Boolean {
        return preferences.getBoolean(isCMPConsentRequired, false)
    }

    override fun setConsentRequired(isConsentRequired: Boolean) {
        preferences.edit().putBoolean(isCMPConsentRequired, isConsentRequired).apply()
    }

    override fun getAdditionalConsents(): AdditionalConsentsResultEntity {
        val consentData = preferences.getString(IABTCF_AddtlConsent, "").orEmpty()
        val additionalConsents = ArrayList<AdditionalConsentProvider>()
        // Takes the part after the first '~' and splits it on '.'; e.g. "2~1.89.2506~dv.33" gives
        // ["1", "89", "2506"], while an empty or '~'-free string gives null.
        val consentIds = consentData.split("~").getOrNull(1)?.split(".")

        // Null ids count as not accepted; otherwise every required provider's consentId must
        // appear in the list.
        val isAllConsentsAccepted =
            consentIds?.containsAll(requiredProviders.map { it.consentId }) ?: false

        providers.forEach { provider ->
            if (consentIds?.contains(provider.consentId) == true) {
                additionalConsents.add(provider)
            }
        }

        return AdditionalConsentsResultEntity(
            allowPersonalisedAdsInCdo = isAllConsentsAccepted,
            inAppConsentsGiven = additionalConsents
        )
    }

    override fun getConsentString(): String {
        return preferences.getString(IABTCF_TCString, "").orEmpty()
    }

    /**
     * Depends only on the region check, so nothing written to preferences changes the result.
     */
    override fun isConsentAccepted(): Boolean {
        return isEuropeanCountry(context)
    }

    companion object {
        private const val isCMPConsentRequired = "IsCMPConsentRequired"
        private const val IABTCF_TCString = "IABTCF_TCString"
        private const val IABTCF_AddtlConsent = "IABTCF_AddtlConsent"
    }

    /**
     * Initialised during construction in declaration order, so it is ready before any method can
     * run.
     */
    private val preferences = PreferenceManager.getDefaultSharedPreferences(context)
}
