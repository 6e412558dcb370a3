/*
 * Pairs a raw category with raw metadata and converts both fields together. Each field is handed
 * to its own raw type's toModel or fromModel.
 */
package com.elnezo.cuebiqsdk.usecase.init.migration.gson

import com.elnezo.cuebiqsdk.models.collection.Info
import com.elnezo.cuebiqsdk.models.rawmodels.MetadataRawV1

internal data class InfoRawV1(
    val category: CategoryRawV1,
    val metadata: MetadataRawV1
) {

    fun toModel() = Info(
            category.toModel(),
            metadata.toModel()
    )

    companion object {

        fun fromModel(info: Info) = InfoRawV1(
            CategoryRawV1.fromModel(info.category),
            MetadataRawV1.fromModel(info.metadata)
        )
    }
}
