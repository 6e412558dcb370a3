/*
 * Contract between the polling jobs and their data. The fetch, refresh and result members suspend
 * and must run in a coroutine, while shouldStop and the cache read are plain calls.
 */
package com.calldorado.lookup.poll

import com.calldorado.lookup.model.LookupResult

/** What the polling jobs work on: a cache of results, a way to fetch the newest and a sink for them. */
internal interface PollSource {
    val cache: Cache
    suspend fun runPolling()
    suspend fun runRefresh()
    suspend fun onResults(results: List<LookupResult>?)
    suspend fun fetchLatest(): LookupResult?
    fun shouldStop(): Boolean

    interface Cache {
        fun getAll(): List<LookupResult?>?
    }
}
