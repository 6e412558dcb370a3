/*
 * Raw form of a collection event, copied field for field to and from the CEvent model.
 */
package com.elnezo.cuebiqsdk.models.rawmodels

import com.elnezo.cuebiqsdk.models.collection.CEvent

data class CEventRawV1(
    val name: String,
    val event1: String? = null,
    val event2: String? = null,
    val event3: String? = null,
    val event4: String? = null
) {
    fun toModel() = CEvent(name = name, event1 = event1, event2 = event2, event3 = event3, event4 = event4)

    companion object {
        fun fromModel(event: CEvent) =
            CEventRawV1(name = event.name, event1 = event.event1, event2 = event.event2, event3 = event.event3, event4 = event.event4)
    }
}
