/*
 * Decides when a flush may run: the state is ended, pending until a deadline, or retrying at a set
 * time, and canFlush compares the current date with that time.
 */
package com.elnezo.cuebiqsdk.models.flush

import com.elnezo.cuebiqsdk.current
import com.elnezo.cuebiqsdk.kotlinfeat.extension.addHours
import com.elnezo.cuebiqsdk.kotlinfeat.extension.addSeconds
import java.util.Date

sealed class FlushState {

    object Ended: FlushState()

    data class Pending(val mustBeEndedAt: Date) : FlushState()
    data class Retrying(val retryAt: Date) : FlushState()

    companion object {
        /**
         * The deadline is now plus 10 seconds plus the given value, with null counting as 0; for
         * example, 20 gives now + 30 s.
         */
        fun pending(flushJobDeadlineInSeconds: Long?): FlushState =
            Pending(
                current.date()
                    .addSeconds(10 + (flushJobDeadlineInSeconds ?: 0))
            )
        fun retrying(): FlushState =
            Retrying(
                current
                    .date()
                    .addHours(current.randomNumberBetween(1, 7))
            )
        fun ended(): FlushState = Ended
    }
}

/**
 * Ended always allows a flush; the other states use a strict after check, so a date equal to the
 * stored time still gives false.
 */
internal fun FlushState.canFlush() =
    when(this) {
        is FlushState.Ended -> true
        is FlushState.Pending -> current
            .date()
            .after(this.mustBeEndedAt)
        is FlushState.Retrying -> current
            .date()
            .after(this.retryAt)
    }
