/*
 * Stored form of the regulation answer, read and written by Jackson with a "type" property that
 * names the case.
 */
package com.elnezo.cuebiqsdk.models.rawmodels

import com.fasterxml.jackson.annotation.JsonSubTypes
import com.fasterxml.jackson.annotation.JsonTypeInfo

@JsonTypeInfo(use = JsonTypeInfo.Id.NAME, property = "type")
@JsonSubTypes(
    JsonSubTypes.Type(value = RegulationStatusRawV2.Answered::class, name = "answered"),
    JsonSubTypes.Type(value = RegulationStatusRawV2.NeverAnswered::class, name = "neverAnswered")
)
sealed class RegulationStatusRawV2 {
    data class Answered(
        val answerType: AnswerTypeRawV1,
        val metadata: RegulationMetadataRawV1
    ) : RegulationStatusRawV2()

    object NeverAnswered : RegulationStatusRawV2() {
        /**
         * Equality is by class, so any instance of this class, such as one made while
         * deserializing, equals NeverAnswered.
         */
        override fun equals(other: Any?): Boolean = other != null && NeverAnswered::class.java == other.javaClass

        override fun hashCode(): Int = NeverAnswered::class.java.hashCode()
    }
}
