/*
 * Describes the HTTP method of a request and turns it, together with a target URL, into an OkHttp
 * Request.Builder wrapped in a QTry. Post and Patch carry a string body and its media type. Get
 * carries query parameters that are merged into the URL.
 */
package com.elnezo.cuebiqsdk.api.generic

import com.elnezo.cuebiqsdk.kotlinfeat.ElnezoError
import com.elnezo.cuebiqsdk.kotlinfeat.QTry
import java.net.URL
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

sealed class HttpAction {
    fun getRequestBuilder(
        url: URL
    ): QTry<Request.Builder, ElnezoError> = when (this) {
        is Post -> QTry.catching {
            Request.Builder()
                .post(body.toRequestBody(contentType()))
                .url(url)
        }
        is Patch -> QTry.catching {
            Request.Builder()
            .patch(body.toRequestBody(contentType()))
            .url(url)
        }
        is Get -> url.toHttpUrlOrNull().let { httpUrl ->
            when (httpUrl) {
                // toHttpUrlOrNull gives null for a URL that OkHttp cannot parse, such as one whose
                // scheme is not http or https, so the Get path fails here before any builder is
                // created.
                null -> QTry.failure(
                    ElnezoError.generic(
                        Exception("HttpUrl couldn't be generated with $url")
                    )
                )
                else -> QTry.success(httpUrl)
            }
        }.map { baseHttpUrl ->
            baseHttpUrl.newBuilder()
                .addQueryParameters(queryParameters)
                .build()
        }.flatMap { finalHttpUrl ->
            QTry.catching { Request.Builder().url(finalHttpUrl) }
        }
    }

    /**
     * Defaults to no extra query parameters.
     */
    data class Get(
        val queryParameters: Map<String, String> = emptyMap()
    ) : HttpAction()

    data class Post(
        val body: String,
        val contentType: StandardMediaType
    ) : HttpAction()

    data class Patch(
        val body: String,
        val contentType: StandardMediaType
    ) : HttpAction()
}
