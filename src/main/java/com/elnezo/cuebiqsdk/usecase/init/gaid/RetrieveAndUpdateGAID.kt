/*
 * Reads the GAID from the current context and, when it is available, merges it into the consent
 * stored in the SDK status. A GAID in any other state becomes a gaidUnavailable failure, and
 * storage is left untouched.
 */
package com.elnezo.cuebiqsdk.usecase.init.gaid

import com.elnezo.cuebiqsdk.current
import com.elnezo.cuebiqsdk.currentContextual
import com.elnezo.cuebiqsdk.kotlinfeat.ElnezoError
import com.elnezo.cuebiqsdk.kotlinfeat.QTry
import com.elnezo.cuebiqsdk.kotlinfeat.extension.filterIsInstanceOf
import com.elnezo.cuebiqsdk.models.consent.GAID
import com.elnezo.cuebiqsdk.models.consent.updatingGAIDIfNeeded
import com.elnezo.cuebiqsdk.storage.accessor.SDKStatusAccessor
import com.elnezo.cuebiqsdk.storage.accessor.modify

internal data class RetrieveAndUpdateGAID(
    private val sdkStatusAccessor: SDKStatusAccessor
) {

    companion object {
        val standard: RetrieveAndUpdateGAID by lazy {
            RetrieveAndUpdateGAID(
                SDKStatusAccessor.standard
            )
        }
    }

    fun retrieveAndUpdate(): QTry<Unit, ElnezoError> {
        // filterIsInstanceOf gives null for any GAID state other than Available, and the next line
        // maps that null to a failure.
        val available = currentContextual.gaid().filterIsInstanceOf(GAID.Available::class)
        val gaidResult: QTry<GAID.Available, ElnezoError> =
            if (available != null) QTry.success(available) else QTry.failure(ElnezoError.gaidUnavailable())
        return gaidResult
            // if GAID is available, update accessor if needed
            .onSuccess { availableGaid ->
                current.internalLogger().info("UpdateRegulationConsentInit -> saving new GAID and check if GAID is modified")
                // updatingGAIDIfNeeded decides what the consent becomes, and the copy it returns
                // is written back through modify.
                modify(sdkStatusAccessor) {
                    it.copy(
                        consent = it.consent.updatingGAIDIfNeeded(availableGaid)
                    )
                }
            }
            // convert to unit result
            .map { }
    }
}
