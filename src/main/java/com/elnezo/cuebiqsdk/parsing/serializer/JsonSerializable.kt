/*
 * Holds Gson pieces: a marker for sealed-class cases keyed by a subtype name, and a serializer
 * that writes an IP address as a bare JSON string.
 */
package com.elnezo.cuebiqsdk.parsing.serializer

import com.elnezo.cuebiqsdk.models.rawmodels.IpAddressRawV1
import com.google.gson.JsonDeserializationContext
import com.google.gson.JsonDeserializer
import com.google.gson.JsonElement
import com.google.gson.JsonPrimitive
import com.google.gson.JsonSerializationContext
import com.google.gson.JsonSerializer
import java.lang.reflect.Type

/** A case of a sealed class stored by [SealedSerializer] under its [subtype] key. */
interface JsonSerializable {
    val subtype: String
}

/** Stores an address as its plain string, e.g. "10.0.0.1". */
internal class IpAddressRawV1Serializer : JsonSerializer<IpAddressRawV1>, JsonDeserializer<IpAddressRawV1> {
    override fun serialize(src: IpAddressRawV1, typeOfSrc: Type?, context: JsonSerializationContext?): JsonElement =
        JsonPrimitive(src.ip)

    /**
     * A JSON value that is not a primitive makes Gson's asString throw, and that exception leaves
     * this method.
     */
    override fun deserialize(json: JsonElement, typeOfT: Type?, context: JsonDeserializationContext?): IpAddressRawV1 =
        IpAddressRawV1(json.asString)
}
