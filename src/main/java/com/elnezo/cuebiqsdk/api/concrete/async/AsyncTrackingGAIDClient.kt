/*
 * Posts an advertising id and its tracking status as JSON to the server path "gaid", with the
 * standard headers for dk plus a JSON content type.
 */
package com.elnezo.cuebiqsdk.api.concrete.async

import com.elnezo.cuebiqsdk.api.generic.HttpAction
import com.elnezo.cuebiqsdk.api.generic.HttpHeader
import com.elnezo.cuebiqsdk.api.generic.RequestConfiguration
import com.elnezo.cuebiqsdk.api.generic.RestClient
import com.elnezo.cuebiqsdk.api.generic.StandardMediaType
import com.elnezo.cuebiqsdk.kotlinfeat.ElnezoError
import com.elnezo.cuebiqsdk.kotlinfeat.QTry
import com.elnezo.cuebiqsdk.models.consent.GAID
import com.elnezo.cuebiqsdk.parsing.JacksonParser

internal data class TrackingGAIDRaw(val gaid: String, val status: GAID.Status)

/** Tells the server an advertising id and whether tracking is enabled for it. */
internal class AsyncTrackingGAIDClient {
    fun executeCall(gaid: String, status: GAID.Status, dk: String, onResult: (QTry<Unit, ElnezoError>) -> Unit) {
        // Serializing the body and building the URL each give a QTry. A failure in either goes
        // straight to onResult and no request is enqueued. On success the request's result is
        // mapped to Unit, so onResult sees only success or the error.
        JacksonParser.jsonParser.fromObjectToJson(TrackingGAIDRaw(gaid, status), TrackingGAIDRaw::class.java)
            .flatMap { body ->
                RestClient.url("gaid").map { url ->
                    RequestConfiguration(
                        HttpAction.Post(body, StandardMediaType.ApplicationJson),
                        RestClient.standardHeaders(dk) + HttpHeader.ContentType(StandardMediaType.ApplicationJson),
                        url
                    )
                }
            }
            .onFailure { onResult(QTry.failure(it)) }
            .onSuccess { configuration -> RestClient.enqueue(configuration) { result -> onResult(result.map { }) } }
    }

    companion object {
        /**
         * Built on first access and shared afterwards.
         */
        val standard by lazy { AsyncTrackingGAIDClient() }
    }
}
