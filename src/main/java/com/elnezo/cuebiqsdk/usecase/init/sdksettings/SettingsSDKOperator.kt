/*
 * Decides whether to pull SDK settings from the server and, when it does, saves any new settings
 * into the stored status. checkIfUpdateSettings reads the status through the accessor, then checks
 * the pull schedule, the app key and GAID availability in that order. Only after all three pass
 * does it call the sync client with the stored eTag. A response carrying new settings replaces the
 * stored SDK settings and may flag the collection receiver for re-attachment, while an
 * expiration-only response changes nothing here. Each early exit returns a specific failure value
 * instead of throwing.
 */
package com.elnezo.cuebiqsdk.usecase.init.sdksettings

import com.elnezo.cuebiqsdk.api.concrete.sync.SDKSettingsResponseAction
import com.elnezo.cuebiqsdk.api.concrete.sync.SyncSDKSettingsClient
import com.elnezo.cuebiqsdk.kotlinfeat.ElnezoError
import com.elnezo.cuebiqsdk.kotlinfeat.QTry
import com.elnezo.cuebiqsdk.models.CollectionReceiverStatus
import com.elnezo.cuebiqsdk.models.consent.GAID
import com.elnezo.cuebiqsdk.models.settings.isTimeToPullSDKSettings
import com.elnezo.cuebiqsdk.storage.accessor.SDKStatusAccessor
import com.elnezo.cuebiqsdk.storage.accessor.modify

internal data class SettingsSDKOperator(private val sdkStatusAccessor: SDKStatusAccessor,
                                        private val syncSDKSettingsClient: SyncSDKSettingsClient) {

    companion object {
        /**
         * Built on first access from the standard accessor and client, so all users of standard
         * share one instance.
         */
        val standard: SettingsSDKOperator by lazy {
            SettingsSDKOperator(
                    SDKStatusAccessor.standard,
                    SyncSDKSettingsClient.standard
            )
        }
    }

    /**
     * Succeeds with Unit only when a sync call was made and succeeded; every skipped case comes
     * back as a failure naming why.
     */
    fun checkIfUpdateSettings(): QTry<Unit, ElnezoError> {

        return sdkStatusAccessor.get().success()?.let { status ->

            val sdkSettings = status.settings.sdkSettings

            if (sdkSettings.isTimeToPullSDKSettings()) {

                val appKey = status.settings.appSettings.appKey
                // An empty key stops the call before any network work and becomes the value of the
                // let block.
                if (appKey.isEmpty()) {
                    QTry.failure(ElnezoError.missingAppKey())
                } else {
                    // This return leaves checkIfUpdateSettings directly from inside the inline
                    // let, so the client result, after map drops the action, is what the caller
                    // gets.
                    return when (val gaid = status.consent.gaid) {

                        is GAID.Available -> syncSDKSettingsClient
                                .executeCall(
                                        dk = appKey,
                                        gaid = gaid.gaid,
                                        eTag = sdkSettings.eTag
                                )
                                .onSuccess { action ->
                                    when (action) {
                                        is SDKSettingsResponseAction.NewSDKSettingsToSave -> {
                                            // The receiver flag stays true once set, or turns true
                                            // when the receiver params differ between the status
                                            // read at the start and the new settings; for example,
                                            // a false flag with unchanged params stays false.
                                            sdkStatusAccessor.modify { statusToModify ->
                                                statusToModify.copy(
                                                        settings = statusToModify.settings
                                                                .copy(sdkSettings = action.sdkSettings),
                                                        // re-attach the receiver when its parameters changed
                                                        receiverStatus = CollectionReceiverStatus(
                                                                statusToModify.receiverStatus.shouldAttachIfAllowed ||
                                                                                status.settings.sdkSettings.collectionReceiverParams != action
                                                                        .sdkSettings.collectionReceiverParams)
                                                )
                                            }
                                        }

                                        is SDKSettingsResponseAction.UpdateSDKSettingsExpiration -> Unit
                                    }
                                }
                                .map {}

                        GAID.Unavailable ->
                            QTry.failure(ElnezoError.gaidUnavailable())
                    }
                }
            } else {
                // Carries the next scheduled call time so the caller can see when a pull will next
                // be due.
                QTry.failure(ElnezoError.noNeedToPullSettings(sdkSettings.nextSettingsAPICallAt))
            }
        } ?: QTry.failure(ElnezoError.accessor())
    }
}
