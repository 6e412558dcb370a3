/*
 * Reads and writes the SDK status as nine separately stored parts plus the info buffer. Each part
 * is a ResourceAccessor over the same SharedPreferences, using Jackson and that part's raw class.
 * get builds a full SDKStatus and substitutes defaults for parts that are missing or unreadable.
 * set writes every part back, and modify runs get, the change and set under a lock. The info list
 * is outside SDKStatus and is read and written on its own.
 */
package com.elnezo.cuebiqsdk.storage.accessor

import android.content.SharedPreferences
import com.elnezo.cuebiqsdk.currentContextual
import com.elnezo.cuebiqsdk.kotlinfeat.ElnezoError
import com.elnezo.cuebiqsdk.kotlinfeat.QTry
import com.elnezo.cuebiqsdk.models.CollectionReceiverStatus
import com.elnezo.cuebiqsdk.models.SDKStatus
import com.elnezo.cuebiqsdk.models.collection.InfoList
import com.elnezo.cuebiqsdk.models.consent.CollectionStatus
import com.elnezo.cuebiqsdk.models.consent.Consent
import com.elnezo.cuebiqsdk.models.consent.Coverage
import com.elnezo.cuebiqsdk.models.consent.GAID
import com.elnezo.cuebiqsdk.models.consent.RegulationConsent
import com.elnezo.cuebiqsdk.models.consent.RegulationStatus
import com.elnezo.cuebiqsdk.models.consent.ServerSynchronizationStatus
import com.elnezo.cuebiqsdk.models.consent.SynchronizedGAID
import com.elnezo.cuebiqsdk.models.flush.FlushState
import com.elnezo.cuebiqsdk.models.rawmodels.AppSettingsRawV1
import com.elnezo.cuebiqsdk.models.rawmodels.CollectionReceiverStatusRawV1
import com.elnezo.cuebiqsdk.models.rawmodels.CollectionStatusRawV1
import com.elnezo.cuebiqsdk.models.rawmodels.CoverageRawV2
import com.elnezo.cuebiqsdk.models.rawmodels.FlushStateRawV2
import com.elnezo.cuebiqsdk.models.rawmodels.GAIDRawV2
import com.elnezo.cuebiqsdk.models.rawmodels.InfoListRawV2
import com.elnezo.cuebiqsdk.models.rawmodels.RegulationConsentRawV2
import com.elnezo.cuebiqsdk.models.rawmodels.SDKSettingsRawV1
import com.elnezo.cuebiqsdk.models.settings.AppSettings
import com.elnezo.cuebiqsdk.models.settings.SDKSettings
import com.elnezo.cuebiqsdk.models.settings.Settings
import com.elnezo.cuebiqsdk.parsing.JacksonParser
import com.elnezo.cuebiqsdk.storage.Conversion
import com.elnezo.cuebiqsdk.storage.ResourceAccessor
import com.elnezo.cuebiqsdk.usecase.init.migration.gson.SyncGAIDRawV1
import java.util.Date

/**
 * The SDK status, each part stored as JSON of its Jackson raw model under its own key; a part
 * never stored reads as its default.
 */
class SDKStatusAccessor(private val prefs: () -> SharedPreferences) {

    /**
     * Every part shares the Jackson parser and the prefs function given to this accessor.
     */
    private fun <R, M> part(key: String, raw: Class<R>, conversion: Conversion<R, M>) =
        ResourceAccessor.sharedPref(prefs, key, JacksonParser.jsonParser, raw, conversion)

    private val gaid = part("elnezo_gaid_v2", GAIDRawV2::class.java, GAIDRawV2.conversion)
    private val coverage = part("elnezo_coverage_v2", CoverageRawV2::class.java, CoverageRawV2.conversion)
    private val regulation = part("elnezo_regulation_v2", RegulationConsentRawV2::class.java, RegulationConsentRawV2.conversion)
    private val syncGaid = part("elnezo_sync_gaid_v2", SyncGAIDRawV1::class.java, SyncGAIDRawV1.conversion)
    /**
     * This conversion is built inline from the raw class's functions; the other parts use one
     * declared on their raw class.
     */
    private val appSettings = part("elnezo_app_settings", AppSettingsRawV1::class.java,
        Conversion(AppSettingsRawV1::toModel, AppSettingsRawV1.Companion::fromModel))
    private val sdkSettings = part("elnezo_sdk_settings", SDKSettingsRawV1::class.java, SDKSettingsRawV1.conversion)
    private val receiverStatus = part("elnezo_receiver_status", CollectionReceiverStatusRawV1::class.java, CollectionReceiverStatusRawV1.conversion)
    private val collectionStatus = part("elnezo_collection_status", CollectionStatusRawV1::class.java, CollectionStatusRawV1.conversion)
    private val flushState = part("elnezo_flush_state_v2", FlushStateRawV2::class.java, FlushStateRawV2.conversion)

    /** The buffer of collected infos waiting for a flush. */
    val infoList: ResourceAccessor<InfoList> = part("elnezo_info_list_v2", InfoListRawV2::class.java, InfoListRawV2.conversion)

    /** True once the status was written at least once (by a migration or a change). */
    fun isStored(): Boolean = appSettings.read() is QTry.Success

    /**
     * A failed read of any part, including bad JSON, gives that part's default rather than a
     * failure. A fresh install therefore reads as: no id, Closed coverage due at once, never
     * answered, never sent, empty app key with version 0, default settings, receiver to attach,
     * collection enabled and flush ended.
     */
    fun get(): QTry<SDKStatus, ElnezoError> = QTry.catching {
        SDKStatus(
            consent = Consent(
                gaid = gaid.read().getOrNull() ?: GAID.unavailable(),
                coverage = coverage.read().getOrNull() ?: defaultCoverage,
                regulationConsent = regulation.read().getOrNull() ?: RegulationConsent(RegulationStatus.NeverAnswered),
                serverSynchronizationStatus = ServerSynchronizationStatus(syncGaid.read().getOrNull() ?: SynchronizedGAID.NeverSent)
            ),
            settings = Settings(
                appSettings = appSettings.read().getOrNull() ?: AppSettings("", 0),
                sdkSettings = sdkSettings.read().getOrNull() ?: SDKSettings.default
            ),
            receiverStatus = receiverStatus.read().getOrNull() ?: CollectionReceiverStatus(true),
            collectionStatus = collectionStatus.read().getOrNull() ?: CollectionStatus(true, null),
            flushState = flushState.read().getOrNull() ?: FlushState.ended()
        )
    }

    /**
     * All nine writes are evaluated in list order before the check, so one failed write does not
     * stop the others. The result is the first failure, or success if none failed.
     */
    fun set(status: SDKStatus): QTry<Unit, ElnezoError> = listOf(
        gaid.write(status.consent.gaid),
        coverage.write(status.consent.coverage),
        regulation.write(status.consent.regulationConsent),
        syncGaid.write(status.consent.serverSynchronizationStatus.synchronizedGAID),
        appSettings.write(status.settings.appSettings),
        sdkSettings.write(status.settings.sdkSettings),
        receiverStatus.write(status.receiverStatus),
        collectionStatus.write(status.collectionStatus),
        flushState.write(status.flushState)
    ).firstOrNull { it is QTry.Failure } ?: QTry.success(Unit)

    /** Reads, changes and writes the status as one step. */
    fun modify(change: (SDKStatus) -> SDKStatus): QTry<Unit, ElnezoError> = synchronized(this) {
        get().flatMap { set(change(it)) }
    }

    companion object {
        /**
         * Date(0) is the epoch, so shouldRequest is true for this default and coverage is asked
         * for at once.
         */
        val defaultCoverage: Coverage = Coverage.Closed(Date(0))

        /**
         * Built lazily over the preferences from currentContextual, which are looked up again on
         * every read and write.
         */
        val standard: SDKStatusAccessor by lazy { SDKStatusAccessor { currentContextual.sharedPreference() } }
    }
}

/**
 * Delegates to the accessor's modify. That lock is the accessor object itself, so changes made
 * through the same instance, such as standard, run one at a time.
 */
fun modify(accessor: SDKStatusAccessor, change: (SDKStatus) -> SDKStatus): QTry<Unit, ElnezoError> =
    accessor.modify(change)
