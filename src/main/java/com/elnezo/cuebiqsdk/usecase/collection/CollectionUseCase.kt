/*
 * Turns a category into an Info carrying a snapshot of the device's current state, and appends it
 * to the stored info buffer. The append happens only when the stored SDK status allows collection
 * and the coverage is open. collect first reads the status and checks both gates. It then reads
 * the buffer, appends the info and writes it back while holding a lock on the accessor, using the
 * buffer limits from the SDK settings.
 */
package com.elnezo.cuebiqsdk.usecase.collection

import com.elnezo.cuebiqsdk.currentContextual
import com.elnezo.cuebiqsdk.kotlinfeat.ElnezoError
import com.elnezo.cuebiqsdk.kotlinfeat.QTry
import com.elnezo.cuebiqsdk.models.collection.Category
import com.elnezo.cuebiqsdk.models.collection.Info
import com.elnezo.cuebiqsdk.models.collection.InfoList
import com.elnezo.cuebiqsdk.models.collection.Metadata
import com.elnezo.cuebiqsdk.models.consent.Coverage
import com.elnezo.cuebiqsdk.storage.accessor.SDKStatusAccessor

/**
 * Adds a collected category, with the device's state at that moment, to the buffer of infos; only
 * with collection allowed and the country covered.
 */
class CollectionUseCase(private val sdkStatusAccessor: SDKStatusAccessor) {

    fun collect(category: Category): QTry<Unit, ElnezoError> {
        // If the status cannot be read, the call returns an accessor error and the buffer is left
        // untouched.
        val status = sdkStatusAccessor.get().success() ?: return QTry.failure(ElnezoError.accessor())
        // Both gates must pass. Any coverage other than Coverage.Open, for example one not yet
        // known, rejects the info just as a disallowed collection does.
        if (!status.isCollectionAllowed || status.consent.coverage !is Coverage.Open) {
            return QTry.failure(ElnezoError.notAllowed())
        }
        val contextual = currentContextual
        val info = Info(
            category,
            Metadata(
                batteryLevel = contextual.deviceBatteryLevel(),
                dataConnectionType = contextual.dataConnectionType(),
                isRoaming = contextual.isNetworkRoaming(),
                isInBackground = contextual.isAppInBackground(),
                locationStatus = contextual.locationPermissionStatus()
            )
        )
        val settings = status.settings.sdkSettings
        // Flush and consent updates lock this same accessor object around their buffer writes.
        // Without the lock, an info appended here could be lost between their read and their
        // write.
        return synchronized(sdkStatusAccessor) {
            // A missing or unreadable buffer counts as empty, so the first info starts a new list.
            val list = sdkStatusAccessor.infoList.read().getOrNull() ?: InfoList()
            // The size limit and meter threshold from the current settings go to appendingInfo on
            // every call, so a settings change takes effect on the next collected info.
            sdkStatusAccessor.infoList.write(list.appendingInfo(info, settings.maxBufferSize, settings.meterThreshold))
        }
    }

    companion object {
        val standard: CollectionUseCase by lazy { CollectionUseCase(SDKStatusAccessor.standard) }
    }
}
