/*
 * Stores the publisher's on/off collection switch and keeps the platform location receiver matched
 * to whether collection is currently allowed. saveCollectionStatus writes the switch and then runs
 * updateCollectionReceiver. Consent updates and initialization call that same shared function. The
 * receiver status flag records whether a receiver must be attached again after a detach.
 */
package com.elnezo.cuebiqsdk.usecase.enablingcollection

import com.elnezo.cuebiqsdk.current
import com.elnezo.cuebiqsdk.currentContextual
import com.elnezo.cuebiqsdk.kotlinfeat.ElnezoError
import com.elnezo.cuebiqsdk.kotlinfeat.QTry
import com.elnezo.cuebiqsdk.models.CollectionReceiverStatus
import com.elnezo.cuebiqsdk.models.consent.CollectionStatus
import com.elnezo.cuebiqsdk.storage.accessor.SDKStatusAccessor

/** Stores the publisher's collection switch and attaches or detaches the location receiver. */
class EnablingCollectionUseCase(private val sdkStatusAccessor: SDKStatusAccessor) {

    fun saveCollectionStatus(enabled: Boolean) {
        sdkStatusAccessor.modify {
            // Returning the same status when the value is unchanged keeps the stored date of the
            // last real change.
            if (it.collectionStatus.isCollectionEnabled == enabled) it
            else it.copy(collectionStatus = CollectionStatus(enabled, current.date()))
        }
        // This runs even when nothing changed, so a receiver that drifted out of step is corrected
        // here too.
        updateCollectionReceiver(sdkStatusAccessor)
    }

    companion object {
        val standard: EnablingCollectionUseCase by lazy { EnablingCollectionUseCase(SDKStatusAccessor.standard) }
    }
}

/**
 * With collection allowed the receiver is attached when it is missing or its parameters changed;
 * without, it is detached and marked to be attached again once allowed.
 */
internal fun updateCollectionReceiver(sdkStatusAccessor: SDKStatusAccessor): QTry<Unit, ElnezoError> {
    // If the status cannot be read, the function fails without touching the receiver.
    val status = sdkStatusAccessor.get().success() ?: return QTry.failure(ElnezoError.accessor())
    val manager = currentContextual.locationServiceManager()
    return if (status.isCollectionAllowed) {
        // The attach is skipped only when no reattach is pending and the platform reports a
        // receiver already attached. In every other case it attaches with the current receiver
        // parameters.
        if (!status.receiverStatus.shouldAttachIfAllowed && currentContextual.isLocationReceiverAttached()) {
            QTry.success(Unit)
        } else {
            manager.attach(status.settings.sdkSettings.collectionReceiverParams)
                .flatMap { sdkStatusAccessor.modify { it.copy(receiverStatus = CollectionReceiverStatus(false)) } }
        }
    } else {
        // The flag is stored only after the detach succeeds. The next allowed pass then attaches
        // even if a receiver still looks attached.
        manager.detach()
            .flatMap { sdkStatusAccessor.modify { it.copy(receiverStatus = CollectionReceiverStatus(true)) } }
    }.onFailure { current.internalLogger().error("Location receiver update failed", it) }
}
