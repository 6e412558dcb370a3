/*
 * Holds one Info entry as a raw category and metadata, converting each field through its own raw
 * type's fromModel or toModel.
 */
package com.elnezo.cuebiqsdk.models.rawmodels

import com.elnezo.cuebiqsdk.models.collection.Info

data class InfoRawV2(
    val category: CategoryRawV2,
    val metadata: MetadataRawV1
) {

    companion object {
        fun fromModel(model: Info) = InfoRawV2(
            category = CategoryRawV2.fromModel(model.category),
            metadata = MetadataRawV1.fromModel(model.metadata)
        )
    }

    fun toModel() : Info {
        return Info(
            category.toModel(),
            metadata.toModel()
        )
    }
}
