/*
 * Turns JSON text into objects and back through a Gson instance, and wraps each outcome in QTry
 * with an ElnezoError instead of throwing. The shared forRaw instance sets up Gson with the
 * serializers from this package: SealedSerializer adapters for the migration raw types, which
 * store a subtype tag beside a body, plus custom handling for IpAddressRawV1 and Date. Callers get
 * those formats only by going through forRaw.
 */
package com.elnezo.cuebiqsdk.parsing

import com.elnezo.cuebiqsdk.kotlinfeat.ElnezoError
import com.elnezo.cuebiqsdk.kotlinfeat.QTry
import com.elnezo.cuebiqsdk.models.rawmodels.IpAddressRawV1
import com.elnezo.cuebiqsdk.parsing.serializer.DateSerializer
import com.elnezo.cuebiqsdk.parsing.serializer.IpAddressRawV1Serializer
import com.elnezo.cuebiqsdk.parsing.serializer.SealedSerializer
import com.elnezo.cuebiqsdk.usecase.init.migration.gson.CategoryRawV1
import com.elnezo.cuebiqsdk.usecase.init.migration.gson.CoverageRawV1
import com.elnezo.cuebiqsdk.usecase.init.migration.gson.FlushStateRawV1
import com.elnezo.cuebiqsdk.usecase.init.migration.gson.GAIDRawV1
import com.elnezo.cuebiqsdk.usecase.init.migration.gson.LocationStatusRawV1
import com.elnezo.cuebiqsdk.usecase.init.migration.gson.RegulationStatusRawV1
import com.elnezo.cuebiqsdk.usecase.init.migration.gson.SyncGAIDRawV1
import com.google.gson.Gson
import com.google.gson.GsonBuilder
import java.util.Date

internal class ElnezoGsonParser(private val gson: Gson) : JsonParser {

    /**
     * An empty string is rejected with a Generic error before Gson sees it. Otherwise any
     * exception Gson throws is caught and mapped through ElnezoError.parsing.
     */
    override fun <S> fromJsonToObject(json: String, classType: Class<S>): QTry<S, ElnezoError> = QTry.success(json)
        .filterOr({ ElnezoError.Generic(Exception("Gson parsing error")) }, { it.isNotEmpty() })
        .flatMap { QTry.catching({ ElnezoError.parsing(it) }, { gson.fromJson<S>(json, classType) }) }

    override fun <S> fromObjectToJson(obj: S, classType: Class<S>): QTry<String, ElnezoError> = QTry.catching(
        { ElnezoError.parsing(it) },
        { gson.toJson(obj, classType) }
    )

    companion object {
        // NaN and infinite doubles are written rather than rejected. registerTypeAdapter binds
        // each adapter to that exact class only, so concrete subclasses of the sealed raw types
        // are still written and read by reflection when SealedSerializer hands their body back to
        // Gson.
        val forRaw = ElnezoGsonParser(
            gson = GsonBuilder()
                .serializeSpecialFloatingPointValues()
                // migrations
                .registerTypeAdapter(GAIDRawV1::class.java, SealedSerializer.forGAIDRawV1())
                .registerTypeAdapter(SyncGAIDRawV1::class.java, SealedSerializer.forSyncGAIDRawV1())
                .registerTypeAdapter(LocationStatusRawV1::class.java, SealedSerializer.forLocationStatusRawV1())
                .registerTypeAdapter(RegulationStatusRawV1::class.java, SealedSerializer.forRegulationStatusRawV1())
                .registerTypeAdapter(CategoryRawV1::class.java, SealedSerializer.forCategoryRawV1())
                .registerTypeAdapter(CoverageRawV1::class.java, SealedSerializer.forCoverageRawV1())
                .registerTypeAdapter(FlushStateRawV1::class.java, SealedSerializer.forFlushStateRawV1())
                // custom deserializers
                .registerTypeAdapter(IpAddressRawV1::class.java, IpAddressRawV1Serializer())

                .registerTypeAdapter(Date::class.java, DateSerializer())
                .create()
        )
    }
}
