/*
 * Wraps a downstream collector, passing each incoming list of possibly null results through
 * ListUtils.sanitize before forwarding it.
 */
package com.calldorado.lookup.poll

import com.calldorado.lookup.model.LookupResult
import com.calldorado.lookup.util.ListUtils

import kotlinx.coroutines.flow.FlowCollector

internal class ListFilterCollector(private val downstream: FlowCollector<List<LookupResult>>) :
    FlowCollector<List<LookupResult?>> {
    override suspend fun emit(value: List<LookupResult?>) {
        val filtered = ListUtils.sanitize(value)
        // When sanitize returns null, that value is dropped and nothing is emitted downstream.
        if (filtered != null) downstream.emit(filtered)
    }
}
