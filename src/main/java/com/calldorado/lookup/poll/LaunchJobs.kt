/*
 * Starts the owner's polling and refresh work as two separate coroutines in the given scope,
 * reporting any throwable raised while launching them.
 */
package com.calldorado.lookup.poll

import com.calldorado.lookup.common.errors.ErrorReporter

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class LaunchJobs(private val owner: PollSource) {
    suspend fun run(scope: CoroutineScope) {
        try {
            scope.launch { owner.runPolling() }
            scope.launch { owner.runRefresh() }
        } catch (e: Throwable) {
            ErrorReporter.report(e)
        }
    }
}
