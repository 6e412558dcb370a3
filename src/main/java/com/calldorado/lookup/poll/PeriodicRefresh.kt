package com.calldorado.lookup.poll

import com.calldorado.lookup.util.ListUtils

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

internal class PeriodicRefresh(private val owner: PollSource) {
    // Publishes the cached results, then the latest fetched one, until the scope is cancelled.
    suspend fun run(scope: CoroutineScope) {
        while (scope.isActive) {
            // A failing cache read, a failing sanitize or a null result still publishes an empty
            // list.
            val memCache = runCatching { ListUtils.sanitize(owner.cache.getAll()) }.getOrNull() ?: emptyList()
            owner.onResults(memCache)
            // A null fetch skips the second publish for this round.
            owner.fetchLatest()?.let { owner.onResults(listOf(it)) }
            delay(219903L)
        }
    }
}
