/*
 * Extension toModel functions that turn the raw V1 enums into their domain counterparts, as the
 * reverse of each raw enum's fromModel. The JvmName makes Java callers see them as static methods
 * of RegulationConsentRawV2Kt.
 */
@file:JvmName("RegulationConsentRawV2Kt")

package com.elnezo.cuebiqsdk.models.rawmodels

import com.elnezo.cuebiqsdk.ElnezoSDK
import com.elnezo.cuebiqsdk.models.consent.PrivacyApplicability
import com.elnezo.cuebiqsdk.models.consent.RegulationStatus

/**
 * Each when is an exhaustive expression with no else, so adding a raw constant breaks compilation
 * until it is mapped here.
 */
fun AnswerTypeRawV1.toModel(): RegulationStatus.AnswerType = when(this) {
    AnswerTypeRawV1.Granted -> RegulationStatus.AnswerType.Granted
    AnswerTypeRawV1.Denied -> RegulationStatus.AnswerType.Denied
}
fun PrivacyApplicabilityRawV1.toModel(): PrivacyApplicability = when(this) {
    PrivacyApplicabilityRawV1.Applicable -> PrivacyApplicability.Applicable
    PrivacyApplicabilityRawV1.NotApplicable -> PrivacyApplicability.NotApplicable
}
fun RegulationConsentFlowRawV1.toModel(): ElnezoSDK.RegulationConsentFlow = when (this) {
    RegulationConsentFlowRawV1.CONSENT_NOTICE -> ElnezoSDK.RegulationConsentFlow.CONSENT_NOTICE
    RegulationConsentFlowRawV1.EXPANSION_NOTICE -> ElnezoSDK.RegulationConsentFlow.EXPANSION_NOTICE
    RegulationConsentFlowRawV1.SETTINGS -> ElnezoSDK.RegulationConsentFlow.SETTINGS
}
