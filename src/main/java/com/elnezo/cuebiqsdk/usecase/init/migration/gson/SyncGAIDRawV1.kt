/*
 * Stores SynchronizedGAID in a form both parsers can read and write. Jackson tells the subtypes
 * apart by a "type" property whose names are listed in the annotations, and the subtype property
 * gives the same names through JsonSerializable. toModel and fromModel map the four states one to
 * one. The conversion pairs them for storage accessors, such as the V1 read during migration.
 */
package com.elnezo.cuebiqsdk.usecase.init.migration.gson

import com.elnezo.cuebiqsdk.models.consent.SynchronizedGAID
import com.elnezo.cuebiqsdk.parsing.serializer.JsonSerializable
import com.elnezo.cuebiqsdk.storage.Conversion
import com.fasterxml.jackson.annotation.JsonIgnore
import com.fasterxml.jackson.annotation.JsonSubTypes
import com.fasterxml.jackson.annotation.JsonTypeInfo

/** Stored form of [SynchronizedGAID], read by both the Gson and the Jackson parser. */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, property = "type")
@JsonSubTypes(
    JsonSubTypes.Type(value = SyncGAIDRawV1.NeverSent::class, name = "neverSent"),
    JsonSubTypes.Type(value = SyncGAIDRawV1.PreviousAndCurrentShouldBeSend::class, name = "previousAndCurrentShouldBeSend"),
    JsonSubTypes.Type(value = SyncGAIDRawV1.CurrentShouldBeSend::class, name = "currentShouldBeSend"),
    JsonSubTypes.Type(value = SyncGAIDRawV1.Sent::class, name = "sent")
)
sealed class SyncGAIDRawV1 : JsonSerializable {
    object NeverSent : SyncGAIDRawV1()
    object CurrentShouldBeSend : SyncGAIDRawV1()
    /**
     * This is the only state with data. The previous GAID must survive the round trip so that both
     * values can still be sent.
     */
    data class PreviousAndCurrentShouldBeSend(val previousGaid: String) : SyncGAIDRawV1()
    object Sent : SyncGAIDRawV1()

    @get:JsonIgnore
    override val subtype: String
        get() = when (this) {
            is NeverSent -> "neverSent"
            is CurrentShouldBeSend -> "currentShouldBeSend"
            is PreviousAndCurrentShouldBeSend -> "previousAndCurrentShouldBeSend"
            is Sent -> "sent"
        }

    /**
     * Converts from raw to model; every raw state has exactly one model state.
     */
    fun toModel(): SynchronizedGAID = when (this) {
        is NeverSent -> SynchronizedGAID.NeverSent
        is CurrentShouldBeSend -> SynchronizedGAID.CurrentShouldBeSend
        is PreviousAndCurrentShouldBeSend -> SynchronizedGAID.PreviousAndCurrentShouldBeSend(previousGaid)
        is Sent -> SynchronizedGAID.Sent
    }

    companion object {
        /**
         * Converts from model to raw, the reverse of toModel, so writing and then reading gives
         * back the same state.
         */
        fun fromModel(model: SynchronizedGAID): SyncGAIDRawV1 = when (model) {
            is SynchronizedGAID.NeverSent -> NeverSent
            is SynchronizedGAID.CurrentShouldBeSend -> CurrentShouldBeSend
            is SynchronizedGAID.PreviousAndCurrentShouldBeSend -> PreviousAndCurrentShouldBeSend(model.previousGaid)
            is SynchronizedGAID.Sent -> Sent
        }

        /**
         * The raw-to-model function comes first and the model-to-raw function second.
         */
        val conversion = Conversion(SyncGAIDRawV1::toModel, ::fromModel)
    }
}
