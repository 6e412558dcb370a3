/*
 * Stores a GAID either as an unavailable marker or as an identifier string with an enabled or
 * disabled status. It keeps its own status enum separate from GAID.Status. toModel and fromModel
 * translate case by case, and conversion bundles both directions.
 */
package com.elnezo.cuebiqsdk.usecase.init.migration.gson

import com.elnezo.cuebiqsdk.models.consent.GAID
import com.elnezo.cuebiqsdk.parsing.serializer.JsonSerializable
import com.elnezo.cuebiqsdk.storage.Conversion

internal sealed class GAIDRawV1: JsonSerializable {

    object Unavailable: GAIDRawV1()
    data class Available(
        val gaid: String,
        val status: StatusRawV1
    ): GAIDRawV1()

    override val subtype get() = when(this) {
        is Unavailable -> "unavailable"
        is Available -> "available"
    }

    /**
     * Matches GAID.Status value for value. Both when blocks below must change if either enum gains
     * a value.
     */
    internal enum class StatusRawV1 {
        Enabled, Disabled
    }

    /**
     * Builds the model through the GAID factories rather than constructors. For example,
     * Available("x", Enabled) becomes GAID.available("x", GAID.Status.Enabled).
     */
    fun toModel(): GAID = when(this) {
        Unavailable -> GAID.unavailable()
        is Available -> GAID.available(
            gaid,
            when(status) {
                StatusRawV1.Disabled -> GAID.Status.Disabled
                StatusRawV1.Enabled -> GAID.Status.Enabled
            }
        )
    }

    companion object {

        fun fromModel(gaid: GAID): GAIDRawV1 = when(gaid) {
            GAID.Unavailable -> Unavailable
            is GAID.Available -> Available(
                gaid.gaid,
                when(gaid.status) {
                    GAID.Status.Enabled -> StatusRawV1.Enabled
                    GAID.Status.Disabled -> StatusRawV1.Disabled
                }
            )
        }

        val conversion = Conversion({ it.toModel() }, GAIDRawV1.Companion::fromModel)
    }
}
