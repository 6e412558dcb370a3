/*
 * Offers the same JsonParser contract as the Gson-based parser, backed here by a Jackson
 * ObjectMapper. The preset jsonParser instance carries the Kotlin module and the date settings.
 */
package com.elnezo.cuebiqsdk.parsing

import com.elnezo.cuebiqsdk.kotlinfeat.ElnezoError
import com.elnezo.cuebiqsdk.kotlinfeat.QTry
import com.elnezo.cuebiqsdk.kotlinfeat.extension.UTC
import com.fasterxml.jackson.databind.DeserializationFeature
import com.fasterxml.jackson.databind.ObjectMapper
import com.fasterxml.jackson.databind.SerializationFeature
import com.fasterxml.jackson.databind.util.StdDateFormat
import com.fasterxml.jackson.module.kotlin.jacksonObjectMapper

class JacksonParser(private val objectMapper: ObjectMapper) : JsonParser {
    /**
     * Empty input fails at once with a Generic error, and any exception from readValue becomes a
     * parsing error.
     */
    override fun <S> fromJsonToObject(json: String, classType: Class<S>): QTry<S, ElnezoError> {
        return if (json.isEmpty())
            QTry.failure(ElnezoError.Generic(Exception("parsing error: empty json string")))
        else
            QTry.catching({ ElnezoError.parsing(it) }, { objectMapper.readValue(json, classType) })
    }

    override fun <S> fromObjectToJson(obj: S, classType: Class<S>): QTry<String, ElnezoError> {
        return QTry.catching({ ElnezoError.parsing(it) }, { objectMapper.writeValueAsString(obj) })
    }

    companion object {
        /**
         * A missing constructor property fails the read and unknown JSON fields are ignored. Dates
         * are written as UTC text in StdDateFormat with a colon in the offset, such as +00:00,
         * rather than as epoch numbers.
         */
        val jsonParser = JacksonParser(
            jacksonObjectMapper()
                .configure(DeserializationFeature.FAIL_ON_MISSING_CREATOR_PROPERTIES, true)
                .configure(DeserializationFeature.FAIL_ON_UNKNOWN_PROPERTIES, false)
                .disable(SerializationFeature.WRITE_DATES_AS_TIMESTAMPS)
                .setDateFormat(StdDateFormat().withTimeZone(UTC).withColonInTimeZone(true))
        )
    }
}
