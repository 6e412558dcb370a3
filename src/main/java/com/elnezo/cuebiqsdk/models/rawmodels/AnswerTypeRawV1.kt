/*
 * Raw storage form of a consent answer, mapped one to one from the model's AnswerType.
 */
package com.elnezo.cuebiqsdk.models.rawmodels

import com.elnezo.cuebiqsdk.models.consent.RegulationStatus.AnswerType

enum class AnswerTypeRawV1 {
    Granted, Denied;

    companion object {
        fun fromModel(answerType: AnswerType) =
            when(answerType) {
                AnswerType.Granted -> AnswerTypeRawV1.Granted
                AnswerType.Denied -> AnswerTypeRawV1.Denied
            }
    }
}
