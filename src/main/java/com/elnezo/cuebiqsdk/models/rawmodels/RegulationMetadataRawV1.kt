/*
 * Raw V1 regulation metadata: the consent text, the flow and the date.
 */
package com.elnezo.cuebiqsdk.models.rawmodels

import java.util.Date

data class RegulationMetadataRawV1(
    val consentText: String,
    val consentFlow: RegulationConsentFlowRawV1,
    val date: Date
)
