/*
 * Builds and runs HTTP calls to the SDK's server with OkHttp and turns every outcome into a QTry.
 * A call can block through execute or run in the background through enqueue. Both paths share one
 * client, build requests through RequestConfiguration.buildRequest and apply the same toResult
 * status check. A caller therefore sees the same success and failure shapes either way.
 */
package com.elnezo.cuebiqsdk.api.generic

import com.elnezo.cuebiqsdk.currentContextual
import com.elnezo.cuebiqsdk.currentInjected
import com.elnezo.cuebiqsdk.kotlinfeat.ElnezoError
import com.elnezo.cuebiqsdk.kotlinfeat.QTry
import java.io.IOException
import java.net.URL
import okhttp3.Call
import okhttp3.Callback
import okhttp3.HttpUrl
import okhttp3.MediaType
import okhttp3.MediaType.Companion.toMediaType
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.Response

enum class StandardMediaType(private val value: String) {
    ApplicationJson("application/json; charset=utf-8");

    /**
     * Parses the stored string into an OkHttp MediaType on each invocation.
     */
    operator fun invoke(): MediaType = value.toMediaType()
}

/**
 * Request.Builder.header replaces an earlier value with the same name, so a name repeated in the
 * set keeps only the last value applied.
 */
internal fun Request.Builder.headers(headers: Set<HttpHeader>): Request.Builder =
    apply { headers.forEach { header(it.name, it.getValue()) } }

/**
 * OkHttp percent-encodes each name and value as it is added.
 */
internal fun HttpUrl.Builder.addQueryParameters(parameters: Map<String, String>): HttpUrl.Builder =
    apply { parameters.forEach { (name, value) -> addQueryParameter(name, value) } }

/** A server answer: the status code, the body and the entity tag. */
internal data class HttpResult(val code: Int, val body: String, val eTag: String?)

/**
 * Calls the SDK's server at the base URL handed in by the host; a status outside 2xx and 304 is a
 * [ClientError].
 */
internal object RestClient {
    /**
     * One client serves every call, so its connection pool and dispatcher threads are shared.
     */
    private val client = OkHttpClient()

    /**
     * Trailing slashes are stripped from the base before exactly one is added, so a base with or
     * without a final slash gives the same URL. A malformed result throws inside catching and
     * becomes a Generic failure.
     */
    fun url(path: String): QTry<URL, ElnezoError> =
        QTry.catching { URL(currentInjected.serverUrl().trimEnd('/') + "/" + path) }

    /**
     * The package-name header is left out when the package name cannot be read.
     */
    fun standardHeaders(appKey: String): Set<HttpHeader> = setOfNotNull(
        HttpHeader.Accept(StandardMediaType.ApplicationJson),
        HttpHeader.ElnezoAuth(appKey),
        currentContextual.packageName().success()?.let { HttpHeader.PackageName(it) }
    )

    /**
     * use closes the response, and with it the body, whichever branch is taken.
     */
    private fun Response.toResult(): QTry<HttpResult, ElnezoError> = use {
        if (it.isSuccessful || it.code == 304) {
            // A missing body reads as an empty string, which SyncFlushClient treats as no new
            // coverage.
            QTry.success(HttpResult(it.code, it.body?.string().orEmpty(), it.header("ETag")))
        } else {
            QTry.failure(ElnezoError.generic(ClientError.failed("HTTP ${it.code} from ${it.request.url.encodedPath}")))
        }
    }

    /**
     * A request that cannot be built is returned as a failure without contacting the server. An
     * exception thrown by the blocking call, such as an IOException, becomes a Network error
     * carrying its text.
     */
    fun execute(configuration: RequestConfiguration): QTry<HttpResult, ElnezoError> =
        configuration.buildRequest().flatMap { request ->
            QTry.catching({ ElnezoError.network(it.toString()) }) { client.newCall(request).execute() }
                .flatMap { it.toResult() }
        }

    /**
     * onResult runs exactly once. If the request cannot be built, it runs at once on the calling
     * thread. Otherwise it runs later on an OkHttp thread, with either the transport error or the
     * checked response.
     */
    fun enqueue(configuration: RequestConfiguration, onResult: (QTry<HttpResult, ElnezoError>) -> Unit) {
        configuration.buildRequest()
            .onFailure { onResult(QTry.failure(it)) }
            .onSuccess { request ->
                client.newCall(request).enqueue(object : Callback {
                    override fun onFailure(call: Call, e: IOException) = onResult(QTry.failure(ElnezoError.network(e.toString())))
                    override fun onResponse(call: Call, response: Response) = onResult(response.toResult())
                })
            }
    }
}
