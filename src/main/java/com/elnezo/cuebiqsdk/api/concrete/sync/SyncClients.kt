/*
 * Talks to the SDK's server synchronously for three jobs: checking coverage for an advertising id,
 * pulling the SDK settings and flushing collected infos. Each client builds its request through
 * RestClient and runs it on the calling thread. Each step is chained with QTry.flatMap, so the
 * first step that fails becomes the result and later steps never run. That step may be the URL,
 * the transport, the status, the JSON or the model conversion. The get helper and the parse
 * extension reduce each GET client to a query map and a target type.
 */
package com.elnezo.cuebiqsdk.api.concrete.sync

import com.elnezo.cuebiqsdk.api.generic.HttpAction
import com.elnezo.cuebiqsdk.api.generic.HttpHeader
import com.elnezo.cuebiqsdk.api.generic.HttpResult
import com.elnezo.cuebiqsdk.api.generic.RequestConfiguration
import com.elnezo.cuebiqsdk.api.generic.RestClient
import com.elnezo.cuebiqsdk.api.generic.StandardMediaType
import com.elnezo.cuebiqsdk.api.rawserver.response.CoverageRawResponse
import com.elnezo.cuebiqsdk.api.rawserver.response.FlushRawResponse
import com.elnezo.cuebiqsdk.api.rawserver.response.fromRawToModel
import com.elnezo.cuebiqsdk.current
import com.elnezo.cuebiqsdk.kotlinfeat.ElnezoError
import com.elnezo.cuebiqsdk.kotlinfeat.QTry
import com.elnezo.cuebiqsdk.kotlinfeat.extension.addSeconds
import com.elnezo.cuebiqsdk.models.collection.InfoList
import com.elnezo.cuebiqsdk.models.consent.Coverage
import com.elnezo.cuebiqsdk.models.consent.GAID
import com.elnezo.cuebiqsdk.models.rawmodels.InfoListRawV2
import com.elnezo.cuebiqsdk.models.rawmodels.InfoRawV2
import com.elnezo.cuebiqsdk.models.settings.CollectionReceiverParams
import com.elnezo.cuebiqsdk.models.settings.SDKSettings
import com.elnezo.cuebiqsdk.parsing.JacksonParser

/**
 * Resolves path against the server base, then sends a GET with the query parameters and the
 * standard headers, with extra appended after them.
 */
private fun get(path: String, appKey: String, query: Map<String, String>, extra: Set<HttpHeader> = emptySet()) =
    RestClient.url(path).flatMap { url ->
        RestClient.execute(RequestConfiguration(HttpAction.Get(query), RestClient.standardHeaders(appKey) + extra, url))
    }

/**
 * Reads the response body as JSON into type; a parse error comes back as a failure value rather
 * than being thrown.
 */
private fun <S> HttpResult.parse(type: Class<S>): QTry<S, ElnezoError> = JacksonParser.jsonParser.fromJsonToObject(body, type)

/** Asks the server whether the device's country is covered. */
internal class SyncCoverageClient {
    // Sends the id as the gaid query parameter and reads the body as CoverageRawResponse. The raw
    // response is then converted to Coverage, and that conversion can fail too, which is why the
    // last step is a flatMap.
    fun executeCall(appKey: String, gaid: GAID.Available): QTry<Coverage, ElnezoError> =
        get("coverage", appKey, mapOf("gaid" to gaid.gaid))
            .flatMap { it.parse(CoverageRawResponse::class.java) }
            .flatMap { it.fromRawToModel() }

    companion object {
        /**
         * Built on first access and then reused by every caller; the other clients keep the same
         * pattern.
         */
        val standard by lazy { SyncCoverageClient() }
    }
}

/**
 * The two outcomes of a settings pull: new settings to store, or, on a 304, no new settings and
 * UpdateSDKSettingsExpiration for the caller to act on.
 */
sealed class SDKSettingsResponseAction {
    data class NewSDKSettingsToSave(val sdkSettings: SDKSettings) : SDKSettingsResponseAction()
    object UpdateSDKSettingsExpiration : SDKSettingsResponseAction()
}

/** Settings as the server sends them; [ttl] is how long, in seconds, they stay valid. */
internal data class SDKSettingsRawResponse(
    val interval: Int,
    val fastest: Int,
    val maxWait: Int,
    val displacement: Float,
    val bufferSize: Int,
    val meterThreshold: Int,
    val flushDeadline: Long,
    val ttl: Long
)

/** Pulls the SDK settings; an unchanged entity tag is answered with 304 Not Modified. */
internal class SyncSDKSettingsClient {
    /**
     * If-None-Match is sent only when an eTag is given, because setOfNotNull drops the null
     * header. A status other than 2xx or 304 has already become a failure inside RestClient.
     */
    fun executeCall(dk: String, gaid: String, eTag: String?): QTry<SDKSettingsResponseAction, ElnezoError> =
        get("settings", dk, mapOf("gaid" to gaid), setOfNotNull(eTag?.let { HttpHeader.IfNoneMatch(it) }))
            .flatMap { result ->
                if (result.code == 304) {
                    // A 304 carries no settings, so this branch answers without reading
                    // result.body.
                    QTry.success(SDKSettingsResponseAction.UpdateSDKSettingsExpiration)
                } else {
                    // The new settings keep the response's own ETag for the next request. Their
                    // expiry is now plus ttl seconds: with ttl 3600 and now at 12:00:00,
                    // nextSettingsAPICallAt is 13:00:00. The receiver fields are passed
                    // positionally as interval, fastest, maxWait and displacement.
                    result.parse(SDKSettingsRawResponse::class.java).map { raw ->
                        SDKSettingsResponseAction.NewSDKSettingsToSave(
                            SDKSettings(
                                eTag = result.eTag,
                                nextSettingsAPICallAt = current.date().addSeconds(raw.ttl),
                                collectionReceiverParams = CollectionReceiverParams(raw.interval, raw.fastest, raw.maxWait, raw.displacement),
                                maxBufferSize = raw.bufferSize,
                                meterThreshold = raw.meterThreshold,
                                flushJobDeadlineInSeconds = raw.flushDeadline
                            )
                        )
                    }
                }
            }

    companion object {
        val standard by lazy { SyncSDKSettingsClient() }
    }
}

/**
 * Body of the flush POST: the optional advertising id with the infos in their V2 raw form.
 */
internal data class FlushRequestRaw(val gaid: String?, val infos: List<InfoRawV2>)

/** Sends the collected infos; the answer may carry a new coverage. */
class SyncFlushClient {
    /**
     * The infos are serialized before any network call, so a serialization failure stops the flush
     * early. The body is then POSTed as JSON, with Content-Type added to the standard headers. An
     * empty or whitespace-only answer yields a successful null, meaning no new coverage. Any other
     * body is parsed as FlushRawResponse and converted.
     */
    fun executeCall(appKey: String, gaid: String?, infoList: InfoList): QTry<Coverage?, ElnezoError> =
        JacksonParser.jsonParser
            .fromObjectToJson(FlushRequestRaw(gaid, InfoListRawV2.fromModel(infoList).list), FlushRequestRaw::class.java)
            .flatMap { body ->
                RestClient.url("flush").flatMap { url ->
                    RestClient.execute(
                        RequestConfiguration(
                            HttpAction.Post(body, StandardMediaType.ApplicationJson),
                            RestClient.standardHeaders(appKey) + HttpHeader.ContentType(StandardMediaType.ApplicationJson),
                            url
                        )
                    )
                }
            }
            .flatMap { if (it.body.isBlank()) QTry.success(null) else it.parse(FlushRawResponse::class.java).map { r -> r.fromRawToModel() } }

    companion object {
        val standard by lazy { SyncFlushClient() }
    }
}
