/*
 * Models the request headers: each subtype fixes its header name through the constructor, and
 * getValue supplies the value, invoking media types and passing string fields through unchanged.
 */
package com.elnezo.cuebiqsdk.api.generic

/**
 * Headers sent with the api requests
 */
sealed class HttpHeader(
    val name: String
) {
    data class Accept(
        val mediaType: StandardMediaType
    ) : HttpHeader("accept")

    data class IpHeader(
        val ip: String
    ) : HttpHeader("x-forwarded-for")

    data class PackageName(
        val packageName: String
    ) : HttpHeader("x-elnezo-package")

    data class ElnezoAuth(
        val appKey: String
    ) : HttpHeader("x-beintoo-auth")

    data class IfNoneMatch(
        val etag: String
    ) : HttpHeader("If-None-Match")

    data class ContentType(
        val mediaType: StandardMediaType
    ) : HttpHeader("content-type")

    /**
     * The when is exhaustive over the sealed subtypes, so adding a header without a branch fails
     * to compile.
     */
    fun getValue(): String = when(this) {
        is ContentType -> mediaType().toString()
        is Accept -> mediaType().toString()
        is ElnezoAuth -> appKey
        is IpHeader -> ip
        is PackageName -> packageName
        is IfNoneMatch -> etag
    }
}
