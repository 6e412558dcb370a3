/*
 * Raw V1 form of PrivacyApplicability. The two constants map one to one, and the reverse is
 * toModel in RegulationConsentRawV2Kt.kt.
 */
package com.elnezo.cuebiqsdk.models.rawmodels

import com.elnezo.cuebiqsdk.models.consent.PrivacyApplicability

enum class PrivacyApplicabilityRawV1 {
    Applicable,
    NotApplicable;

    companion object {
        fun fromModel(privacyApplicability: PrivacyApplicability) = when (privacyApplicability) {
            PrivacyApplicability.Applicable -> Applicable
            PrivacyApplicability.NotApplicable -> NotApplicable
        }
    }
}
