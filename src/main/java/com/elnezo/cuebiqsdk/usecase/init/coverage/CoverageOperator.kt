/*
 * Fetches a coverage value over the network and saves it into the consent held in the stored SDK
 * status. Three checks run first, in this order: the status must be readable, its coverage must
 * report through shouldRequest that a request is due, and a GAID must be available. Each failed
 * check returns its own failure without calling the client.
 */
package com.elnezo.cuebiqsdk.usecase.init.coverage

import com.elnezo.cuebiqsdk.api.concrete.sync.SyncCoverageClient
import com.elnezo.cuebiqsdk.kotlinfeat.ElnezoError
import com.elnezo.cuebiqsdk.kotlinfeat.QTry
import com.elnezo.cuebiqsdk.models.consent.GAID
import com.elnezo.cuebiqsdk.models.consent.shouldRequest
import com.elnezo.cuebiqsdk.storage.accessor.SDKStatusAccessor
import com.elnezo.cuebiqsdk.storage.accessor.modify

internal data class CoverageOperator(
    private val sdkStatusAccessor: SDKStatusAccessor,
    private val syncCoverageClient: SyncCoverageClient
){

    companion object {
        /**
         * Built on first access and then reused, wired to the standard accessor and client.
         */
        val standard: CoverageOperator by lazy {
            CoverageOperator(
                sdkStatusAccessor = SDKStatusAccessor.standard,
                syncCoverageClient = SyncCoverageClient.standard
            )
        }
    }

    /**
     * Storage is written only inside onSuccess; the coverage value is then dropped so callers
     * receive Unit.
     */
    fun updateCoverageIfPossible(appKey: String): QTry<Unit, ElnezoError> {
        val status = sdkStatusAccessor.get().success()
            ?: return QTry.failure(ElnezoError.accessor())
        if (!status.consent.coverage.shouldRequest()) {
            return QTry.failure(ElnezoError.paramNotChanged("Coverage"))
        }
        val gaid = status.consent.gaid as? GAID.Available
            ?: return QTry.failure(ElnezoError.gaidUnavailable())
        // handle network request
        return syncCoverageClient.executeCall(
            appKey,
            gaid
        ).onSuccess { coverage ->
            modify(sdkStatusAccessor) { data ->
                data.copy(
                    consent = data.consent.copy(
                        coverage = coverage
                    )
                )
            }
        }.map { }
    }
}
