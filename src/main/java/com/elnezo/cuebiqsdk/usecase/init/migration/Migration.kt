/*
 * Moves data left by earlier SDK storage into the current status, exactly once. migrateIfNeeded
 * stops as soon as a status is stored. Otherwise it reads the oldest preferences through
 * DirtyMigration and each Gson V1 key through v1, then clears the old preferences. Next it
 * overlays the found values on the accessor's current status and stores that status and the info
 * list. For each field a V1 value wins over the oldest model, which wins over the default. The
 * preference providers are lambdas, so the preferences are fetched only when a migration actually
 * runs.
 */
package com.elnezo.cuebiqsdk.usecase.init.migration

import android.content.SharedPreferences
import com.elnezo.cuebiqsdk.ElnezoSDK
import com.elnezo.cuebiqsdk.current
import com.elnezo.cuebiqsdk.currentContextual
import com.elnezo.cuebiqsdk.kotlinfeat.ElnezoError
import com.elnezo.cuebiqsdk.kotlinfeat.QTry
import com.elnezo.cuebiqsdk.models.collection.InfoList
import com.elnezo.cuebiqsdk.models.consent.CollectionStatus
import com.elnezo.cuebiqsdk.models.consent.Coverage
import com.elnezo.cuebiqsdk.models.consent.PrivacyApplicability
import com.elnezo.cuebiqsdk.models.consent.RegulationConsent
import com.elnezo.cuebiqsdk.models.consent.RegulationMetadata
import com.elnezo.cuebiqsdk.models.consent.RegulationStatus
import com.elnezo.cuebiqsdk.models.consent.ServerSynchronizationStatus
import com.elnezo.cuebiqsdk.parsing.ElnezoGsonParser
import com.elnezo.cuebiqsdk.storage.Conversion
import com.elnezo.cuebiqsdk.storage.ResourceAccessor
import com.elnezo.cuebiqsdk.storage.accessor.SDKStatusAccessor
import com.elnezo.cuebiqsdk.usecase.init.migration.gson.CoverageRawV1
import com.elnezo.cuebiqsdk.usecase.init.migration.gson.FlushStateRawV1
import com.elnezo.cuebiqsdk.usecase.init.migration.gson.GAIDRawV1
import com.elnezo.cuebiqsdk.usecase.init.migration.gson.InfoListRawV1
import com.elnezo.cuebiqsdk.usecase.init.migration.gson.RegulationConsentRawV1
import com.elnezo.cuebiqsdk.usecase.init.migration.gson.SyncGAIDRawV1
import com.elnezo.cuebiqsdk.usecase.init.migration.oldmodel.OldCoverage

/** What the oldest SDK left in its preferences. */
internal data class MigrationModel(
    val oldPayload: String?,
    val infoList: InfoList?,
    val publisherCollectionEnabled: Boolean?,
    val gdprConsent: OldGdprConsentStatus,
    val coverage: OldCoverage
) {
    /**
     * NeverAnswered maps to no consent, so the regulation consent falls back to the V1 value or
     * the default.
     */
    enum class OldGdprConsentStatus { Granted, Denied, NeverAnswered }
}

/**
 * Runs once, before the status is first stored: reads the oldest SDK's preferences
 * ([DirtyMigration]) and the Gson V1 parts, clears both, and stores them as the Jackson status.
 */
internal class Migration(
    private val sdkStatusAccessor: SDKStatusAccessor,
    private val sharedPref: () -> SharedPreferences,
    private val obscuredSharedPref: () -> SharedPreferences
) {
    /**
     * A read failure or an absent key gives null, and that field then falls back to the next
     * source.
     */
    private fun <R, M> v1(key: String, raw: Class<R>, conversion: Conversion<R, M>) =
        ResourceAccessor.sharedPref(sharedPref, key, ElnezoGsonParser.forRaw, raw, conversion).read().getOrNull()

    fun migrateIfNeeded(): QTry<Unit, ElnezoError> {
        // Storing the status later in this method makes every later call stop here. The caller
        // logs that failure as a skipped step.
        if (sdkStatusAccessor.isStored()) return QTry.failure(ElnezoError.paramNotChanged("migration"))
        // The V1 info list accessor is handed to DirtyMigration rather than read here, so the
        // model decides which list it carries.
        val infoListV1 = ResourceAccessor.sharedPref(sharedPref, "elnezo_info_list", ElnezoGsonParser.forRaw, InfoListRawV1::class.java, InfoListRawV1.conversion)
        // getMigrationModel returns a function, which is invoked at once.
        val model = DirtyMigration.getMigrationModel(infoListV1, sharedPref(), obscuredSharedPref())()
        val gaid = v1("elnezo_gaid", GAIDRawV1::class.java, GAIDRawV1.conversion)
        val coverage = v1("elnezo_coverage", CoverageRawV1::class.java, CoverageRawV1.conversion)
        val regulation = v1("elnezo_regulation", RegulationConsentRawV1::class.java, RegulationConsentRawV1.conversion)
        val syncGaid = v1("elnezo_sync_gaid", SyncGAIDRawV1::class.java, SyncGAIDRawV1.conversion)
        val flushState = v1("elnezo_flush_state", FlushStateRawV1::class.java, FlushStateRawV1.conversion)
        // Clearing must come after every read above, or those reads would find nothing.
        DirtyMigration.getClearOldSharedPref(sharedPref(), obscuredSharedPref())()
        // Only the length of the old payload is logged; its content is not kept.
        model.oldPayload?.let { current.internalLogger().info("Migration: dropped ${it.length} chars of old requests") }

        // The status read before anything is stored serves as the base that the migrated values
        // overlay.
        return sdkStatusAccessor.get().flatMap { default ->
            val consent = default.consent
            sdkStatusAccessor.set(
                default.copy(
                    consent = consent.copy(
                        gaid = gaid ?: consent.gaid,
                        coverage = coverage ?: model.coverage.toModel() ?: consent.coverage,
                        regulationConsent = regulation ?: model.gdprConsent.toModel() ?: consent.regulationConsent,
                        serverSynchronizationStatus = syncGaid?.let { ServerSynchronizationStatus(it) } ?: consent.serverSynchronizationStatus
                    ),
                    settings = default.settings.copy(
                        appSettings = default.settings.appSettings.copy(migrationVersion = MIGRATION_VERSION)
                    ),
                    collectionStatus = model.publisherCollectionEnabled?.let { CollectionStatus(it, null) } ?: default.collectionStatus,
                    flushState = flushState ?: default.flushState
                )
            )
        }.flatMap { sdkStatusAccessor.infoList.write(model.infoList ?: InfoList()) }
    }

    /**
     * Only a checked Known coverage gives a value. For example, Known(true, false) becomes
     * Open(NotApplicable), while an unchecked Known or Unknown gives null and falls through.
     */
    private fun OldCoverage.toModel(): Coverage? = when (this) {
        is OldCoverage.Known -> if (isChecked) {
            Coverage.Open(if (isGdprCountry) PrivacyApplicability.Applicable else PrivacyApplicability.NotApplicable)
        } else null
        is OldCoverage.Unknown -> null
    }

    /**
     * Granted and Denied become an answered consent stamped with the current date and the
     * consent-notice flow, with no consent text.
     */
    private fun MigrationModel.OldGdprConsentStatus.toModel(): RegulationConsent? {
        val answer = when (this) {
            MigrationModel.OldGdprConsentStatus.Granted -> RegulationStatus.AnswerType.Granted
            MigrationModel.OldGdprConsentStatus.Denied -> RegulationStatus.AnswerType.Denied
            // Returns from the function itself, so no consent object is built for an unanswered
            // state.
            MigrationModel.OldGdprConsentStatus.NeverAnswered -> return null
        }
        return RegulationConsent(
            RegulationStatus.Answered(answer, RegulationMetadata("", ElnezoSDK.RegulationConsentFlow.CONSENT_NOTICE, current.date()))
        )
    }

    companion object {
        /**
         * Written into appSettings.migrationVersion in every migrated status.
         */
        const val MIGRATION_VERSION = 2

        val standard: Migration by lazy {
            Migration(SDKStatusAccessor.standard, { currentContextual.sharedPreference() }, { currentContextual.obscuredSharedPreference() })
        }
    }
}
