/*
 * Serialized V1 form of a consent answer state: NeverAnswered, or Answered carrying the answer
 * type and its metadata. subtype tags each variant so the two can be told apart.
 */
package com.elnezo.cuebiqsdk.usecase.init.migration.gson

import com.elnezo.cuebiqsdk.models.rawmodels.AnswerTypeRawV1
import com.elnezo.cuebiqsdk.models.rawmodels.RegulationMetadataRawV1
import com.elnezo.cuebiqsdk.parsing.serializer.JsonSerializable

// [V1 RAW - DO NOT MODIFY]
sealed class RegulationStatusRawV1: JsonSerializable {

    override val subtype: String
        get() = when (this) {
            is NeverAnswered -> "neverAnswered"
            is Answered -> "answered"
        }

    object NeverAnswered : RegulationStatusRawV1() {
        // Compared by class, so instances created by deserialization equal the singleton
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (NeverAnswered::class.java != other?.javaClass) return false
            return true
        }

        /**
         * The hash depends only on the class, which agrees with equals, so every NeverAnswered
         * instance hashes the same.
         */
        override fun hashCode(): Int = NeverAnswered::class.java.hashCode()
    }
    /**
     * As a data class, two answers are equal when both answer type and metadata are equal.
     */
    data class Answered(val answerType: AnswerTypeRawV1,
                        val metadata: RegulationMetadataRawV1) : RegulationStatusRawV1()
}
