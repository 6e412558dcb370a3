/*
 * Global holds functions rather than values, so the clock is read afresh on each call. standard
 * creates one InternalLogger that every internalLogger call returns. ContextualInjected likewise
 * holds the server URL behind a function.
 */
package com.elnezo.cuebiqsdk

import com.elnezo.cuebiqsdk.utils.logger.InternalLogger
import java.util.Date

/**
 * Global values that don't need a context: the clock, the SDK's own log and random numbers.
 */
data class Global(
    val date: () -> Date,
    val internalLogger: () -> InternalLogger,
    val randomNumberBetween: (Int, Int) -> Int
) {
    companion object {
        /** Set once the context-bound values are installed by [ElnezoSDK.initialize]. */
        @Volatile
        var isInitialized: Boolean = false

        fun standard(): Global {
            val logger = InternalLogger()
            // from..to includes both ends, so (1, 3) can give 1, 2 or 3. If from is greater than
            // to, the range is empty and random throws.
            return Global(
                date = { Date() },
                internalLogger = { logger },
                randomNumberBetween = { from, to -> (from..to).random() }
            )
        }
    }
}

/**
 * Values handed in by the host: the base URL of the SDK's server, read from the manifest
 * meta-data "com.elnezo.sdk.ServerUrl".
 */
data class ContextualInjected(val serverUrl: () -> String)
