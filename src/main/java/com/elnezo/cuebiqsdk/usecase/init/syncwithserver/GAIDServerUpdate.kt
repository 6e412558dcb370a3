/*
 * Reports the device's GAID and its status to the tracking endpoint when the stored
 * synchronization state says the server is behind. updateServerIfNeeded reads the status, chooses
 * what to send from the SynchronizedGAID state, and routes every outcome into the single
 * onComplete callback. Sends are asynchronous. On success the consent is marked as synced through
 * updatingSyncedGAIDToSent before onComplete runs. When both a previous and a current GAID are
 * pending, the two calls are chained so the second starts only after the first succeeds.
 */
package com.elnezo.cuebiqsdk.usecase.init.syncwithserver

import com.elnezo.cuebiqsdk.api.concrete.async.AsyncTrackingGAIDClient
import com.elnezo.cuebiqsdk.kotlinfeat.ElnezoError
import com.elnezo.cuebiqsdk.kotlinfeat.QTry
import com.elnezo.cuebiqsdk.models.consent.GAID
import com.elnezo.cuebiqsdk.models.consent.SynchronizedGAID
import com.elnezo.cuebiqsdk.models.consent.updatingSyncedGAIDToSent
import com.elnezo.cuebiqsdk.storage.accessor.SDKStatusAccessor
import com.elnezo.cuebiqsdk.storage.accessor.modify

internal data class GAIDServerUpdate(private val sdkStatusAccessor: SDKStatusAccessor,
                                     private val trackingGAIDClient: AsyncTrackingGAIDClient) {

    companion object {
        val standard by lazy {
            GAIDServerUpdate(
                SDKStatusAccessor.standard,
                AsyncTrackingGAIDClient.standard
            )
        }
    }

    /**
     * Forwards the client's asynchronous result to exactly one of the two callbacks, depending on
     * whether the call succeeded.
     */
    private fun send(available: GAID.Available,
                     onSuccess: (Unit) -> Unit,
                     onFailure: (ElnezoError) -> Unit,
                     appKey: String) {
        trackingGAIDClient
            .executeCall(gaid = available.gaid, status = available.status, dk = appKey) { qTry ->
                qTry
                    .onSuccess(onSuccess)
                    .onFailure(onFailure)
            }
    }

    /**
     * The default no-op callback lets callers fire and forget, since all results, failures
     * included, are only delivered here.
     */
    fun updateServerIfNeeded(onComplete: (QTry<Unit, ElnezoError>) -> Unit = { }) {

        // If the status cannot be read, nothing is sent and an accessor error is reported.
        sdkStatusAccessor.get().success()?.let { status ->
            when (val gaid = status.consent.gaid) {

                is GAID.Available -> {

                    val synchronizedGAID = status.consent.serverSynchronizationStatus.synchronizedGAID

                    // Persists the synced marker before calling onComplete, so a caller reacting
                    // to success already sees the updated consent state.
                    val onSuccess: (Unit) -> Unit = { unit ->
                        sdkStatusAccessor
                            .modify { statusToModify ->
                                statusToModify.copy(
                                    consent = statusToModify.consent.updatingSyncedGAIDToSent()
                                )
                            }

                        onComplete(QTry.success(unit))
                    }

                    val onFailure: (ElnezoError) -> Unit = { e -> onComplete(QTry.failure(e)) }


                    val appKey = status.settings.appSettings.appKey

                    when (synchronizedGAID) {
                        is SynchronizedGAID.NeverSent,
                        is SynchronizedGAID.CurrentShouldBeSend ->
                            send(gaid, onSuccess, onFailure, appKey)

                        is SynchronizedGAID.PreviousAndCurrentShouldBeSend -> {
                            // send the current GAID first, then the previous one as disabled
                            send(
                                    gaid,
                                    {
                                        // Only this inner send gets the real onSuccess, so the
                                        // state is marked synced only after both calls succeed. If
                                        // the first call fails, the previous GAID is never sent
                                        // and onFailure reports the error.
                                        send(
                                                GAID.Available(
                                                        synchronizedGAID.previousGaid,
                                                        GAID.Status.Disabled
                                                ),
                                                onSuccess,
                                                onFailure,
                                                appKey)
                                    },
                                    onFailure,
                                    appKey
                            )
                        }

                        is SynchronizedGAID.Sent -> {
                            // The server already has the current GAID, so no call is made and the
                            // caller gets a paramNotChanged failure naming gaid.
                            onComplete(QTry.failure(ElnezoError.paramNotChanged("gaid")))
                        }
                    }
                }

                // Without an available GAID there is nothing to report.
                GAID.Unavailable ->
                    onComplete(QTry.failure(ElnezoError.gaidUnavailable()))
            }
        } ?: onComplete(QTry.failure(ElnezoError.accessor()))
    }
}
