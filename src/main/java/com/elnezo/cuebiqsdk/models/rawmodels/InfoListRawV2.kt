/*
 * Wraps a list of InfoRawV2 and converts it element by element, in order, to and from InfoList;
 * conversion pairs toModel with fromModel.
 */
package com.elnezo.cuebiqsdk.models.rawmodels

import com.elnezo.cuebiqsdk.models.collection.InfoList
import com.elnezo.cuebiqsdk.storage.Conversion

/**
 * Omitting list gives an empty list, which converts to an empty InfoList.
 */
data class InfoListRawV2 (
    val list: List<InfoRawV2> = emptyList()
) {

    companion object {

        val conversion: Conversion<InfoListRawV2, InfoList> = Conversion(
            InfoListRawV2::toModel,
            ::fromModel
        )

        fun fromModel(model: InfoList) : InfoListRawV2 {
            return InfoListRawV2 (
                list = model.list.map(InfoRawV2.Companion::fromModel)
            )
        }
    }

    fun toModel() : InfoList {
        return InfoList(
            list.map(InfoRawV2::toModel)
        )
    }
}
