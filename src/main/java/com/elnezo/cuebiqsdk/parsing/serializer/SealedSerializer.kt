/*
 * Stores a value of a sealed raw type as a JSON object holding a subtype tag and a body, and
 * restores it by looking the tag up in a per-type map of concrete classes. Each factory in the
 * companion builds one instance for a given raw type, and the Gson parser registers them. The Gson
 * context writes and reads the body itself for the concrete class. For example,
 * {"subtype":"open","body":{...}} is read as CoverageRawV1.Open.
 */
package com.elnezo.cuebiqsdk.parsing.serializer

import com.elnezo.cuebiqsdk.usecase.init.migration.gson.CategoryRawV1
import com.elnezo.cuebiqsdk.usecase.init.migration.gson.CoverageRawV1
import com.elnezo.cuebiqsdk.usecase.init.migration.gson.FlushStateRawV1
import com.elnezo.cuebiqsdk.usecase.init.migration.gson.GAIDRawV1
import com.elnezo.cuebiqsdk.usecase.init.migration.gson.LocationStatusRawV1
import com.elnezo.cuebiqsdk.usecase.init.migration.gson.RegulationStatusRawV1
import com.elnezo.cuebiqsdk.usecase.init.migration.gson.SyncGAIDRawV1
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonObject
import com.google.gson.JsonParseException
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import java.lang.reflect.Type
import kotlin.reflect.KClass

/**
 * subtypeMap ties each tag to one concrete class. Serializing writes the value's own subtype
 * property, so a round trip works only when that tag is one of the map's keys.
 */
internal class SealedSerializer<T : JsonSerializable> private constructor(private val subtypeMap: Map<String, KClass<out T>>) :
    JsonSerializer<T>,
    JsonDeserializer<T> {

    /**
     * The element must be a JSON object, since it is cast directly. A missing subtype, a tag
     * absent from the map, or a null context each raise JsonParseException.
     */
    override fun deserialize(json: JsonElement, typeOfT: Type?, context: JsonDeserializationContext?): T? {
        return (json as JsonObject).let { jsonElementObject ->
            val subtype = jsonElementObject[subtypeProperty]?.asString
                ?: throw JsonParseException("No subtype key found")
            val kc = subtypeMap[subtype] ?: throw JsonParseException("No type found for key: $subtype")
            (context ?: throw JsonParseException("No context found"))
                .deserialize<T>(jsonElementObject[bodyProperty], kc.java)
        }
    }

    /**
     * context.serialize(src) uses the runtime class of src, so the body holds the concrete
     * subclass's fields. A null src gives a null tag.
     */
    override fun serialize(src: T?, typeOfSrc: Type?, context: JsonSerializationContext?): JsonElement {

        return JsonObject().apply {
            addProperty(subtypeProperty, src?.subtype)
            add(bodyProperty, (context ?: throw JsonParseException("No context found")).serialize(src))
        }
    }

    companion object {

        /**
         * These key names are part of the stored format, so renaming either one breaks reading
         * data that was already written.
         */
        private const val bodyProperty = "body"
        private const val subtypeProperty = "subtype"

        fun forCategoryRawV1() = SealedSerializer(
            subtypeMap = mapOf(
                "location" to CategoryRawV1.Location::class,
                "event" to CategoryRawV1.Event::class,
                "both" to CategoryRawV1.Both::class
            )
        )

        fun forCoverageRawV1() = SealedSerializer(
            subtypeMap = mapOf(
                "closed" to CoverageRawV1.Closed::class,
                "open" to CoverageRawV1.Open::class
            )
        )

        fun forFlushStateRawV1() = SealedSerializer(
            subtypeMap = mapOf(
                "ended" to FlushStateRawV1.Ended::class,
                "pending" to FlushStateRawV1.Pending::class,
                "retrying" to FlushStateRawV1.Retrying::class
            )
        )

        fun forGAIDRawV1() = SealedSerializer(
            subtypeMap = mapOf(
                "available" to GAIDRawV1.Available::class,
                "unavailable" to GAIDRawV1.Unavailable::class
            )
        )

        fun forLocationStatusRawV1() = SealedSerializer(
            subtypeMap = mapOf(
                "known" to LocationStatusRawV1.Known::class,
                "unknown" to LocationStatusRawV1.Unknown::class
            )
        )

        fun forRegulationStatusRawV1() = SealedSerializer(
            subtypeMap = mapOf(
                "answered" to RegulationStatusRawV1.Answered::class,
                "neverAnswered" to RegulationStatusRawV1.NeverAnswered::class
            )
        )

        /**
         * The lookup is exact and case-sensitive, so a stored tag such as sent must match its key
         * character for character.
         */
        fun forSyncGAIDRawV1() = SealedSerializer(
            subtypeMap = mapOf(
                "neverSent" to SyncGAIDRawV1.NeverSent::class,
                "previousAndCurrentShouldBeSend" to SyncGAIDRawV1.PreviousAndCurrentShouldBeSend::class,
                "currentShouldBeSend" to SyncGAIDRawV1.CurrentShouldBeSend::class,
                "sent" to SyncGAIDRawV1.Sent::class
            )
        )
    }
}
