/*
 * Stores one event through StatsUtils, then constructs a StatsRequestStarter on the main
 * dispatcher, but only if PelririxStats reports the SDK as initialised; the event is stored
 * whatever the SDK state.
 */
package com.pelririx.android.stats

import android.content.Context
import com.pelririx.android.stats.events.Event
import stats.tasks.SdkState
import stats.tasks.StatsRequestStarter
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal class EventInsertSuspendLambda(
    private val context: Context,
    private val event: Event
) {
    suspend operator fun invoke() {
        StatsUtils.insertEvent(context, event)
        if (PelririxStats.sdkState == SdkState.INITIALISED) {
            withContext(Dispatchers.Main) {
                StatsRequestStarter(context)
            }
        }
    }
}
