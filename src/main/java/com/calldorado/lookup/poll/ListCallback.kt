/*
 * Passes a lookup result list through ListUtils.sanitize, then hands it to the owner's result
 * handler.
 */
package com.calldorado.lookup.poll

import com.calldorado.lookup.model.LookupResult
import com.calldorado.lookup.util.ListUtils

internal class ListCallback(private val owner: PollSource) {
    suspend fun run(item: List<LookupResult?>) {
        owner.onResults(ListUtils.sanitize(item))
    }
}
