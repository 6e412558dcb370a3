/*
 * Stored JSON form of SDKSettings, converted field by field in both directions. SDKStatusAccessor
 * uses conversion for the settings part.
 */
package com.elnezo.cuebiqsdk.models.rawmodels

import com.elnezo.cuebiqsdk.models.settings.SDKSettings
import com.elnezo.cuebiqsdk.storage.Conversion
import java.util.Date

internal data class SDKSettingsRawV1(
    val etag: String?,
    val nextSettingsAPICallAt: Date,
    val collectionReceiverParams: CollectionReceiverParamsRawV1,
    val maxBufferSize: Int,
    val meterThreshold: Int,
    val flushJobDeadlineInSeconds: Long
) {
    /**
     * The arguments are positional, so their order must match the SDKSettings constructor.
     */
    fun toModel() = SDKSettings(
        etag, nextSettingsAPICallAt, collectionReceiverParams.toModel(), maxBufferSize, meterThreshold, flushJobDeadlineInSeconds
    )

    companion object {
        fun fromModel(s: SDKSettings) = SDKSettingsRawV1(
            s.eTag, s.nextSettingsAPICallAt, CollectionReceiverParamsRawV1.fromModel(s.collectionReceiverParams),
            s.maxBufferSize, s.meterThreshold, s.flushJobDeadlineInSeconds
        )

        val conversion = Conversion(SDKSettingsRawV1::toModel, ::fromModel)
    }
}
