/*
 * Converts consent stored in the V1 raw layout to the domain RegulationConsent and back. toModel
 * and fromModel mirror each other branch by branch. Both copy consent text and date unchanged and
 * hand the answer type and consent flow to their own raw converters.
 */
package com.elnezo.cuebiqsdk.usecase.init.migration.gson

import com.elnezo.cuebiqsdk.models.consent.RegulationConsent
import com.elnezo.cuebiqsdk.models.consent.RegulationMetadata
import com.elnezo.cuebiqsdk.models.consent.RegulationStatus
import com.elnezo.cuebiqsdk.models.rawmodels.AnswerTypeRawV1
import com.elnezo.cuebiqsdk.models.rawmodels.RegulationConsentFlowRawV1
import com.elnezo.cuebiqsdk.models.rawmodels.RegulationMetadataRawV1
import com.elnezo.cuebiqsdk.models.rawmodels.toModel
import com.elnezo.cuebiqsdk.storage.Conversion

// [V1 RAW - DO NOT MODIFY]
data class RegulationConsentRawV1(val regulationStatus: RegulationStatusRawV1) {

    /**
     * NeverAnswered maps to the domain NeverAnswered. Answered rebuilds RegulationMetadata from
     * the raw metadata's text, converted flow and date. The when is an expression over a sealed
     * class, so a new raw subclass would stop this compiling until it gets a branch.
     */
    fun toModel(): RegulationConsent =
            RegulationConsent(
                regulationStatus = when (regulationStatus) {
                    is RegulationStatusRawV1.NeverAnswered -> RegulationStatus.NeverAnswered
                    is RegulationStatusRawV1.Answered -> RegulationStatus.Answered(
                           regulationStatus.answerType.toModel(),
                            RegulationMetadata(
                                    regulationStatus.metadata.consentText,
                                    regulationStatus.metadata.consentFlow.toModel(),
                                    regulationStatus.metadata.date)
                    )
                })

    companion object {
        // Puts both directions in one value for storage code: by its type parameters, the first
        // function turns raw into model and the second turns model into raw.
        val conversion: Conversion<RegulationConsentRawV1, RegulationConsent> =
                Conversion(RegulationConsentRawV1::toModel, ::fromModel)

        fun fromModel(regulation: RegulationConsent): RegulationConsentRawV1 =
                    RegulationConsentRawV1(
                            regulationStatus = when (val regulationStatus = regulation.regulationStatus) {
                                // This branch is matched with equals, not an is check, so it
                                // relies on how the domain NeverAnswered defines equality.
                                RegulationStatus.NeverAnswered -> RegulationStatusRawV1.NeverAnswered
                                is RegulationStatus.Answered -> RegulationStatusRawV1.Answered(
                                        AnswerTypeRawV1.fromModel(regulationStatus.answerType),
                                        RegulationMetadataRawV1(
                                                regulationStatus.metadata.consentText,
                                                RegulationConsentFlowRawV1.fromModel(regulationStatus.metadata.consentFlow),
                                                regulationStatus.metadata.date
                                        )
                            )
                        }
                )
    }
}
