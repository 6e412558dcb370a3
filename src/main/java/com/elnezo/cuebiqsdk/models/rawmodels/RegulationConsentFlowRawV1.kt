/*
 * Raw V1 copy of ElnezoSDK.RegulationConsentFlow, converted here by matching names and back by
 * toModel in RegulationConsentRawV2Kt.kt.
 */
package com.elnezo.cuebiqsdk.models.rawmodels

import com.elnezo.cuebiqsdk.ElnezoSDK

enum class RegulationConsentFlowRawV1 {
    CONSENT_NOTICE,
    EXPANSION_NOTICE,
    SETTINGS;

    companion object {
        fun fromModel(regulationConsent: ElnezoSDK.RegulationConsentFlow) =
            when (regulationConsent) {
                ElnezoSDK.RegulationConsentFlow.CONSENT_NOTICE -> CONSENT_NOTICE
                ElnezoSDK.RegulationConsentFlow.EXPANSION_NOTICE -> EXPANSION_NOTICE
                ElnezoSDK.RegulationConsentFlow.SETTINGS -> SETTINGS
            }
    }
}
