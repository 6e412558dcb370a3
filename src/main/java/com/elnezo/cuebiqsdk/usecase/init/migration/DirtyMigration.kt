/*
 * Reads settings that an older SDK layout left in SharedPreferences and builds a MigrationModel
 * from them; it can also wipe those preferences. Both public functions return lambdas, so nothing
 * is read or cleared until the caller invokes the result.
 */
package com.elnezo.cuebiqsdk.usecase.init.migration

import android.content.SharedPreferences
import android.util.Base64

import com.elnezo.cuebiqsdk.kotlinfeat.QTry
import com.elnezo.cuebiqsdk.kotlinfeat.extension.nullableCatching
import com.elnezo.cuebiqsdk.kotlinfeat.extension.zip
import com.elnezo.cuebiqsdk.models.collection.InfoList
import com.elnezo.cuebiqsdk.storage.ResourceAccessor
import com.elnezo.cuebiqsdk.usecase.init.migration.oldmodel.OldCoverage

internal object DirtyMigration {

    private const val REQUESTS_KEY = "beaudience_requests"
    private const val Q_IS_GDPR_COUNTRY = "q_is_gdpr_country"
    private const val BEA_COVERAGE_STATUS = "bea_coverage_status"
    private const val GDPR_HAS_COMPLIANCE = "q_gdpr_compliance_flow_already_run"
    private const val PUBLISHER_ENABLE_COLLECTION = "collection_enabled_from_publisher"

    fun getClearOldSharedPref(
        sharedPref: SharedPreferences,
        obscuredSharedPreferences: SharedPreferences
    ) = {
        sharedPref.edit().clear().apply()
        obscuredSharedPreferences.edit().clear().apply()
    }

    /**
     * The payload comes from the obscured preferences first and from the plain ones only on null.
     * An empty info list is dropped, and the collection flag defaults to true.
     */
    fun getMigrationModel(
        sharedPrefAccessor: ResourceAccessor<InfoList>,
        sharedPref: SharedPreferences,
        obscuredSharedPreferences: SharedPreferences
    ) = {
        MigrationModel(


            retrieveOldPayload(obscuredSharedPreferences) ?: retrieveOldPayload(sharedPref ),
            sharedPrefAccessor.read().getOrNull()?.takeIf { !it.list.isEmpty() },
            QTry.catching { sharedPref.getBoolean(PUBLISHER_ENABLE_COLLECTION, true) }.getOrNull(),
            getOldGDPRConsent(sharedPref),
            retrieveOldCoverageStatus(sharedPref).zip(retrieveOldIsGdpr(sharedPref))?.let {
                // For example, a stored CHECKED status with a GDPR int of 0 gives known(true,
                // false).
                tuple -> OldCoverage.known(tuple.value1, tuple.value2)
            } ?: OldCoverage.unknown()
        )
    }

    /**
     * The int form is tried first because this key may hold a boolean instead, and getInt on a
     * boolean entry throws.
     */
    private fun getOldGDPRConsent(sharedPref: SharedPreferences) =
        retrieveConsentStatusFromInt(sharedPref) ?:
        retrieveConsentStatusFromBool(sharedPref) ?:
        MigrationModel.OldGdprConsentStatus.NeverAnswered

    private fun retrieveOldCoverageStatus(sharedPref: SharedPreferences) =
        QTry.catching {
            sharedPref.getString(BEA_COVERAGE_STATUS, null)
        }.getOrNull()?.let {
            // Any other stored string counts as false; only a missing key gives null.
            it == "CHECKED"
        }
    
    private fun retrieveOldIsGdpr(sharedPref: SharedPreferences) =
        QTry.catching {
            // A missing key reads as -1, so this yields false rather than null.
            sharedPref.getInt(Q_IS_GDPR_COUNTRY, -1)
        }.getOrNull()?.let {
            it == 1
        }

    private fun retrieveConsentStatusFromBool(sharedPref: SharedPreferences): MigrationModel.OldGdprConsentStatus? =
        nullableCatching {
            // A stored false gives null, so the caller falls through to NeverAnswered.
            sharedPref.getBoolean(GDPR_HAS_COMPLIANCE, false)
        }?.takeIf { it }?.let {
            MigrationModel.OldGdprConsentStatus.Granted
        }

    private fun retrieveConsentStatusFromInt(sharedPref: SharedPreferences): MigrationModel.OldGdprConsentStatus? =
        nullableCatching { sharedPref.getInt(GDPR_HAS_COMPLIANCE, -1) }?.let {
            // Other values, including the -1 default, give null so the boolean form is tried next.
            when (it) {
                0 -> MigrationModel.OldGdprConsentStatus.Denied
                1 -> MigrationModel.OldGdprConsentStatus.Granted
                else -> null
            }
        }

    private fun retrieveOldPayload(sharedPref: SharedPreferences) = nullableCatching {
        sharedPref.getString(REQUESTS_KEY, null)
    }?.takeIf {
        // Blank counts as absent, so the next preferences can be tried.
        it.isNotBlank()
    }?.let {
        it.decrypt().getOrNull()
    }

    private fun String.decrypt() = QTry.catching {
        // Malformed Base64 makes decode throw, which ends as null in retrieveOldPayload.
        Base64.decode(this, Base64.NO_WRAP).toString(Charsets.UTF_8)
    }

}
