/*
 * Reads and writes dates for Gson as UTC strings in the pattern yyyy-MM-dd'T'HH:mm:ss.SSS'Z'. On
 * reading it returns whichever java.util or java.sql date class Gson asked for.
 */
package com.elnezo.cuebiqsdk.parsing.serializer

import com.elnezo.cuebiqsdk.kotlinfeat.extension.UTC
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonParseException
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import java.lang.reflect.Type
import java.sql.Time
import java.sql.Timestamp
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class DateSerializer : JsonDeserializer<Date>, JsonSerializer<Date> {

    /**
     * The getter builds a new SimpleDateFormat on every access, so no formatter state is shared
     * between calls. The trailing Z is a literal, and UTC is set so the text is both parsed and
     * formatted as UTC.
     */
    private val formatter
        get() = SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US)
            .also {
                it.timeZone = UTC
            }

    override fun deserialize(json: JsonElement?, typeOfT: Type?, context: JsonDeserializationContext?): Date {
        val jsonElement =
            json as? JsonPrimitive ?: throw JsonParseException("Failed to get JsonPrimitive from JsonElement")

        // The parsed instant is copied into the requested class by its millisecond time. Any other
        // target type raises IllegalArgumentException.
        return formatter.parse(jsonElement.asString)?.let { date ->
            when (typeOfT) {
                Date::class.java -> date
                java.sql.Date::class.java -> java.sql.Date(date.time)
                Timestamp::class.java -> Timestamp(date.time)
                Time::class.java -> Time(date.time)
                else -> throw IllegalArgumentException("The type of Date is not correct: $typeOfT")
            }
        } ?: throw JsonParseException("Failed to parse Date object")
    }

    override fun serialize(src: Date?, typeOfSrc: Type?, context: JsonSerializationContext?): JsonElement {
        // A null date is written as JsonNull.
        return (src?.let { formatter.format(it) })?.let { JsonPrimitive(it) } ?: JsonNull.INSTANCE
    }
}
