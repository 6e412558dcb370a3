/*
 * Wraps a list of raw info entries and converts it element by element to and from InfoList,
 * keeping the order. The list defaults to empty when none is given.
 */
package com.elnezo.cuebiqsdk.usecase.init.migration.gson

import com.elnezo.cuebiqsdk.models.collection.InfoList
import com.elnezo.cuebiqsdk.storage.Conversion

internal data class InfoListRawV1(
    val list: List<InfoRawV1> = listOf()
) {

    fun toModel(): InfoList =
        InfoList(list.map { it.toModel() })

    companion object {

        fun fromModel(infoList: InfoList): InfoListRawV1 =
            InfoListRawV1(infoList.list.map { InfoRawV1.fromModel(it) })

        val conversion = Conversion({ it.toModel() }, InfoListRawV1.Companion::fromModel)
    }
}
