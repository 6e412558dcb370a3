/*
 * Holds the GAID state in a Jackson-serialisable form and maps it to and from the GAID model.
 * fromModel builds the raw form, toModel rebuilds the model, and conversion pairs the two
 * functions.
 */
package com.elnezo.cuebiqsdk.models.rawmodels

import com.elnezo.cuebiqsdk.models.consent.GAID
import com.elnezo.cuebiqsdk.storage.Conversion
import com.fasterxml.jackson.annotation.JsonSubTypes
import com.fasterxml.jackson.annotation.JsonTypeInfo

/**
 * Jackson writes a "type" field of "unavailable" or "available" and reads it back to pick the
 * subclass, so renaming these tags stops older JSON from being read.
 */
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, property = "type")
@JsonSubTypes(
    JsonSubTypes.Type(value = GAIDRawV2.Unavailable::class, name = "unavailable"),
    JsonSubTypes.Type(value = GAIDRawV2.Available::class, name = "available")
)
sealed class GAIDRawV2 {

    object Unavailable : GAIDRawV2() {

        // Equality is based on the exact runtime class, not on identity
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            // toModel matches Unavailable with equals, so any instance of this class takes that
            // branch, not only the singleton.
            if (Unavailable::class.java != other?.javaClass) return false
            return true
        }

        override fun hashCode(): Int {
            return Unavailable::class.java.hashCode()
        }
    }

    data class Available(
        val gaid: String,
        val status: StatusRawV1
    ): GAIDRawV2()


    /**
     * Each constant maps to the GAID.Status value of the same name. Both mappings are exhaustive
     * when expressions, so a new constant needs a branch in each.
     */
    enum class StatusRawV1 {
        Enabled,
        Disabled
    }

    companion object {

        val conversion: Conversion<GAIDRawV2, GAID> = Conversion(
            GAIDRawV2::toModel,
            ::fromModel
        )

        fun fromModel(model: GAID): GAIDRawV2 = when (model) {
            GAID.Unavailable -> Unavailable
            is GAID.Available -> Available (
                gaid = model.gaid,
                status = when (model.status) {
                    GAID.Status.Enabled -> StatusRawV1.Enabled
                    GAID.Status.Disabled -> StatusRawV1.Disabled
                }
            )
        }
    }

    fun toModel() : GAID {
        return when (this) {
            Unavailable -> GAID.unavailable()
            is Available -> GAID.available(
                gaid = gaid,
                status = when (status) {
                    StatusRawV1.Enabled -> GAID.Status.Enabled
                    StatusRawV1.Disabled -> GAID.Status.Disabled
                }
            )
        }
    }
}
