/*
 * Records the user's regulation answer with its text, flow and the current date. A denial also
 * empties the buffer of unsent infos. The location receiver is then brought in line with the new
 * consent.
 */
package com.elnezo.cuebiqsdk.usecase.regulation

import com.elnezo.cuebiqsdk.ElnezoSDK
import com.elnezo.cuebiqsdk.current
import com.elnezo.cuebiqsdk.models.collection.InfoList
import com.elnezo.cuebiqsdk.models.consent.RegulationConsent
import com.elnezo.cuebiqsdk.models.consent.RegulationMetadata
import com.elnezo.cuebiqsdk.models.consent.RegulationStatus
import com.elnezo.cuebiqsdk.storage.accessor.SDKStatusAccessor
import com.elnezo.cuebiqsdk.usecase.enablingcollection.updateCollectionReceiver

/**
 * Carries one user answer, together with the flow and text it was given under.
 */
data class RegulationConsentEvent(
    val granted: Boolean,
    val consentFlow: ElnezoSDK.RegulationConsentFlow,
    val consentText: String
)

/** Stores the user's answer; a denial also drops the infos not yet sent. */
class RegulationConsentUpdateUseCase(private val sdkStatusAccessor: SDKStatusAccessor) {

    fun updateRegulationConsent(event: RegulationConsentEvent) {
        val answer = if (event.granted) RegulationStatus.AnswerType.Granted else RegulationStatus.AnswerType.Denied
        // The answer is always overwritten, even when it repeats the stored one, so the stored
        // date moves forward.
        sdkStatusAccessor.modify {
            it.copy(
                consent = it.consent.copy(
                    regulationConsent = RegulationConsent(
                        RegulationStatus.Answered(answer, RegulationMetadata(event.consentText, event.consentFlow, current.date()))
                    )
                )
            )
        }
        if (!event.granted) {
            // The same lock as collect and flush, so a concurrent append or removal cannot bring
            // back infos collected before the denial.
            synchronized(sdkStatusAccessor) { sdkStatusAccessor.infoList.write(InfoList()) }
        }
        // Runs after the consent is stored, so the receiver check reads the new answer.
        updateCollectionReceiver(sdkStatusAccessor)
    }

    companion object {
        val standard: RegulationConsentUpdateUseCase by lazy { RegulationConsentUpdateUseCase(SDKStatusAccessor.standard) }
    }
}
