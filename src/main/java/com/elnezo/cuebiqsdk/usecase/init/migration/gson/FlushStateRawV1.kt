/*
 * Mirrors the three FlushState cases as raw serializable records, each tagged with its own subtype
 * string. toModel and fromModel translate one case at a time, and conversion bundles both
 * directions.
 */
package com.elnezo.cuebiqsdk.usecase.init.migration.gson

import com.elnezo.cuebiqsdk.models.flush.FlushState
import com.elnezo.cuebiqsdk.parsing.serializer.JsonSerializable
import com.elnezo.cuebiqsdk.storage.Conversion
import java.util.Date

internal sealed class FlushStateRawV1: JsonSerializable {

    data class Pending(val mustBeEndedAt: Date): FlushStateRawV1()
    data class Retrying(val retryAt: Date): FlushStateRawV1()
    object Ended: FlushStateRawV1()

    /**
     * Each case yields a distinct subtype. Because the when covers the sealed class exhaustively,
     * adding a case will not compile until it gets a string here.
     */
    override val subtype: String
        get() = when(this) {
            is Pending -> "pending"
            is Retrying -> "retrying"
            Ended -> "ended"
        }

    fun toModel() = when(this) {
        is Pending -> FlushState.Pending(mustBeEndedAt)
        is Retrying -> FlushState.Retrying(retryAt)
        Ended -> FlushState.Ended
    }

    companion object {

        fun fromModel(flushState: FlushState): FlushStateRawV1 = when(flushState) {
            is FlushState.Pending -> Pending(flushState.mustBeEndedAt)
            is FlushState.Retrying -> Retrying(flushState.retryAt)
            FlushState.Ended -> Ended
        }

        /**
         * Pairs raw-to-model with model-to-raw, and the dates pass through unchanged. For example,
         * Retrying(d) becomes FlushState.Retrying(d) and maps back to Retrying(d).
         */
        val conversion = Conversion({ it.toModel() }, FlushStateRawV1.Companion::fromModel)
    }

}
