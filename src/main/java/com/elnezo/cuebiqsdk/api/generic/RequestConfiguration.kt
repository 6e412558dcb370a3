/*
 * Bundles an action, a set of headers and a URL, and builds the OkHttp Request by getting a
 * builder from the action, then adding the headers.
 */
package com.elnezo.cuebiqsdk.api.generic

import com.elnezo.cuebiqsdk.kotlinfeat.ElnezoError
import com.elnezo.cuebiqsdk.kotlinfeat.QTry
import java.net.URL
import okhttp3.Request

data class RequestConfiguration(
    private val action: HttpAction,
    private val headers: Set<HttpHeader>,
    private val url: URL
) {
    fun buildRequest(
    ): QTry<Request, ElnezoError> = action.getRequestBuilder(url)
        .flatMap { builder ->
            QTry.catching {
                builder.headers(headers).build()
            }
        }
}
