/*
 * Converts `Coverage` to a serializable raw form and back. `Closed` keeps its `requestNextAt` date
 * unchanged, and `Open` converts its privacy applicability through `PrivacyApplicabilityRawV1`.
 */
package com.elnezo.cuebiqsdk.usecase.init.migration.gson

import com.elnezo.cuebiqsdk.models.consent.Coverage
import com.elnezo.cuebiqsdk.models.rawmodels.PrivacyApplicabilityRawV1
import com.elnezo.cuebiqsdk.models.rawmodels.toModel
import com.elnezo.cuebiqsdk.parsing.serializer.JsonSerializable
import com.elnezo.cuebiqsdk.storage.Conversion
import java.util.Date

sealed class CoverageRawV1: JsonSerializable {
    data class Closed(val requestNextAt: Date): CoverageRawV1()
    data class Open(val privacyApplicability: PrivacyApplicabilityRawV1): CoverageRawV1()

    /**
     * Fixed tag for each variant; it must stay exhaustive like the `when` below.
     */
    override val subtype: String get() = when (this) {
        is Closed -> "closed"
        is Open -> "open"
    }

    fun toModel(): Coverage = when (this) {
        is Closed -> Coverage.Closed(requestNextAt)
        is Open -> Coverage.Open(privacyApplicability.toModel())
    }

    companion object {
        /**
         * Puts `toModel` and `fromModel` together in one `Conversion`, passing raw-to-model first
         * and model-to-raw second.
         */
        val conversion: Conversion<CoverageRawV1, Coverage> = Conversion(CoverageRawV1::toModel, ::fromModel)

        fun fromModel(coverage: Coverage): CoverageRawV1 = when (coverage) {
            is Coverage.Closed -> Closed(coverage.requestNextAt)
            is Coverage.Open -> Open(PrivacyApplicabilityRawV1.fromModel(coverage.privacyApplicability))
        }
    }
}
