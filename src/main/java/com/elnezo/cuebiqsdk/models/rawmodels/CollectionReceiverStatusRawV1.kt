/*
 * Serializable form of CollectionReceiverStatus that holds a single flag, with a Conversion that
 * pairs its two mapping functions.
 */
package com.elnezo.cuebiqsdk.models.rawmodels

import com.elnezo.cuebiqsdk.models.CollectionReceiverStatus
import com.elnezo.cuebiqsdk.storage.Conversion

data class CollectionReceiverStatusRawV1 (
        val shouldAttachIfAllowed: Boolean

) {

    fun toModel() : CollectionReceiverStatus =
        CollectionReceiverStatus(
            shouldAttachIfAllowed
        )

    companion object {
        // Pairs toModel (raw to model) with fromModel (model to raw); a reference to fromModel
        // works even though fromModel is declared below it.
        val conversion = Conversion(
            CollectionReceiverStatusRawV1::toModel,
            Companion::fromModel
        )

        fun fromModel(receiverStatus: CollectionReceiverStatus) : CollectionReceiverStatusRawV1 =
            CollectionReceiverStatusRawV1(
                receiverStatus.shouldAttachIfAllowed
            )
    }

}
