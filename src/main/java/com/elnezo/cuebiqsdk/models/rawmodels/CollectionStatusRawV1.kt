/*
 * Mirrors CollectionStatus as a stored raw record and converts between the two by copying the
 * enabled flag and the nullable change time field by field.
 */
package com.elnezo.cuebiqsdk.models.rawmodels

import com.elnezo.cuebiqsdk.models.consent.CollectionStatus
import com.elnezo.cuebiqsdk.storage.Conversion
import java.util.Date

internal data class CollectionStatusRawV1(
    val isCollectionEnabled: Boolean,
    val changedAt: Date?
) {
    companion object {
        /**
         * Bundles a lambda that builds the CollectionStatus model with a reference to fromModel
         * below, so one value carries both directions of the mapping.
         */
        val conversion =
            Conversion(
                toModel = { raw: CollectionStatusRawV1 ->
                    CollectionStatus(raw.isCollectionEnabled, raw.changedAt)
                },
                fromModel = CollectionStatusRawV1::fromModel
            )

        fun fromModel(collectionStatus: CollectionStatus): CollectionStatusRawV1 =
            CollectionStatusRawV1(
                isCollectionEnabled = collectionStatus.isCollectionEnabled,
                changedAt = collectionStatus.changedAt
            )
    }
}
