/*
 * Stores a FlushState as a raw type that Jackson writes with a "type" property of ended, pending
 * or retrying, and maps each variant to the FlushState model and back. Pending and Retrying carry
 * their date unchanged, and Ended has no data.
 */
package com.elnezo.cuebiqsdk.models.rawmodels

import com.elnezo.cuebiqsdk.models.flush.FlushState
import com.elnezo.cuebiqsdk.storage.Conversion
import com.fasterxml.jackson.annotation.JsonSubTypes
import com.fasterxml.jackson.annotation.JsonTypeInfo
import java.util.Date

@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, property = "type")
@JsonSubTypes(
    JsonSubTypes.Type(value = FlushStateRawV2.Ended::class, name = "ended"),
    JsonSubTypes.Type(value = FlushStateRawV2.Pending::class, name = "pending"),
    JsonSubTypes.Type(value = FlushStateRawV2.Retrying::class, name = "retrying")
)
internal sealed class FlushStateRawV2 {
    object Ended : FlushStateRawV2() {
        // Equality by class, so that deserialized instances still match the object
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            // Compares exact runtime classes, so a null other or any other subclass returns false.
            if (Ended::class.java != other?.javaClass) return false
            return true
        }

        override fun hashCode(): Int {
            // The hash depends only on the class, so it agrees with equals and every Ended
            // instance hashes the same.
            return Ended::class.java.hashCode()
        }
    }

    data class Pending(val mustBeEndedAt: Date) : FlushStateRawV2()

    data class Retrying(val retryAt: Date) : FlushStateRawV2()

    fun toModel(): FlushState =
        when (this) {
            is Pending -> FlushState.Pending(mustBeEndedAt)
            is Retrying -> FlushState.Retrying(retryAt)
            /**
             * This branch checks equality against the object, so the equals override also lets a
             * deserialized Ended instance that is not the singleton match here.
             */
            Ended -> FlushState.Ended
        }

    companion object {
        val conversion =
            Conversion(
                toModel = FlushStateRawV2::toModel,
                fromModel = FlushStateRawV2::fromModel
            )

        fun fromModel(flushState: FlushState): FlushStateRawV2 =
            when (flushState) {
                is FlushState.Pending -> Pending(flushState.mustBeEndedAt)
                is FlushState.Retrying -> Retrying(flushState.retryAt)
                // FlushState.Ended is matched by equality, and the result is always the single
                // Ended object.
                FlushState.Ended -> Ended
            }
    }
}
