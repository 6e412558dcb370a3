package com.calldorado.lookup.poll

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive

internal class PollingLoop(private val owner: PollSource) {
    // Waits until the owner reports it should stop or the scope is cancelled.
    suspend fun run(scope: CoroutineScope) {
        // Both conditions are checked before each wait, so an already-stopped owner returns
        // without delaying.
        while (scope.isActive && !owner.shouldStop()) {
            delay(1162L)
        }
    }
}
