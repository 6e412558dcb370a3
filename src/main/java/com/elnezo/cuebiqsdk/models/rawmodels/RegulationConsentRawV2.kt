/*
 * Converts a regulation consent between its raw V2 shape and the domain RegulationConsent, and
 * exposes both directions as one Conversion. An Answered status carries an answer type and
 * metadata, which are rebuilt piece by piece through the raw V1 enums and the metadata class.
 * NeverAnswered maps straight across and carries no data.
 */
package com.elnezo.cuebiqsdk.models.rawmodels

import com.elnezo.cuebiqsdk.models.consent.RegulationConsent
import com.elnezo.cuebiqsdk.models.consent.RegulationMetadata
import com.elnezo.cuebiqsdk.models.consent.RegulationStatus
import com.elnezo.cuebiqsdk.storage.Conversion

data class RegulationConsentRawV2(
    val regulationStatus: RegulationStatusRawV2
) {
    /**
     * Each Answered field is converted on its own: answerType and consentFlow use the toModel
     * extensions, while consentText and date are copied unchanged.
     */
    fun toModel() = RegulationConsent(
        regulationStatus = when (val status = regulationStatus) {
            is RegulationStatusRawV2.Answered -> RegulationStatus.Answered(
                answerType = status.answerType.toModel(),
                metadata = RegulationMetadata(
                    consentText = status.metadata.consentText,
                    consentFlow = status.metadata.consentFlow.toModel(),
                    date = status.metadata.date
                )
            )
            RegulationStatusRawV2.NeverAnswered -> RegulationStatus.NeverAnswered
        }
    )

    companion object {
        fun fromModel(regulation: RegulationConsent) = RegulationConsentRawV2(
            regulationStatus = when (val regulationStatus = regulation.regulationStatus) {
                is RegulationStatus.Answered -> RegulationStatusRawV2.Answered(
                    answerType = AnswerTypeRawV1.fromModel(regulationStatus.answerType),
                    metadata = RegulationMetadataRawV1(
                        consentText = regulationStatus.metadata.consentText,
                        consentFlow = RegulationConsentFlowRawV1.fromModel(regulationStatus.metadata.consentFlow),
                        date = regulationStatus.metadata.date
                    )
                )
                RegulationStatus.NeverAnswered -> RegulationStatusRawV2.NeverAnswered
            }
        )

        // Pairs the two converters in one Conversion value. toModel is an unbound member
        // reference, so it takes the raw object as its argument.
        val conversion: Conversion<RegulationConsentRawV2, RegulationConsent> =
            Conversion(
                toModel = RegulationConsentRawV2::toModel,
                fromModel = RegulationConsentRawV2.Companion::fromModel
            )
    }
}
