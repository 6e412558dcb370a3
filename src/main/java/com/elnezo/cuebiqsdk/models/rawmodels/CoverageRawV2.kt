/*
 * Stores a Coverage as a Jackson polymorphic raw type whose JSON carries a "type" property naming
 * the variant. fromModel and toModel map each Coverage variant to its raw twin and back, handing
 * the privacy applicability part to PrivacyApplicabilityRawV1, and conversion pairs the two.
 */
package com.elnezo.cuebiqsdk.models.rawmodels

import com.elnezo.cuebiqsdk.models.consent.Coverage
import com.elnezo.cuebiqsdk.storage.Conversion
import com.fasterxml.jackson.annotation.JsonSubTypes
import com.fasterxml.jackson.annotation.JsonTypeInfo
import java.util.Date

/**
 * The names "closed" and "open" are written into the JSON, so data written with one name would no
 * longer map to a subclass if that name changed.
 */
@Suppress("SpellCheckingInspection")
@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, property = "type")
@JsonSubTypes(
    JsonSubTypes.Type(value = CoverageRawV2.Closed::class, name = "closed"),
    JsonSubTypes.Type(value = CoverageRawV2.Open::class, name = "open")
)
internal sealed class CoverageRawV2 {
    companion object {
        val conversion =
            Conversion(
                toModel = CoverageRawV2::toModel,
                fromModel = CoverageRawV2::fromModel
            )

        /**
         * The when has no else, so Coverage must be sealed, and a new Coverage variant will not
         * compile until it is mapped here.
         */
        fun fromModel(coverage: Coverage): CoverageRawV2 =
            when (coverage) {
                is Coverage.Closed -> Closed(coverage.requestNextAt)
                is Coverage.Open -> Open(PrivacyApplicabilityRawV1.fromModel(coverage.privacyApplicability))
            }
    }

    data class Closed(val requestNextAt: Date) : CoverageRawV2()

    data class Open(val privacyApplicability: PrivacyApplicabilityRawV1) : CoverageRawV2()

    fun toModel(): Coverage =
        when (this) {
            is Closed -> Coverage.Closed(requestNextAt)
            is Open -> Coverage.Open(privacyApplicability.toModel())
        }
}
