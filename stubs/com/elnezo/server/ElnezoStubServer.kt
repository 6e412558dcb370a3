/*
 * Stand-in for the location-data SDK's server (not available): an in-process HTTP server on
 * 127.0.0.1 serving the SDK's settings, coverage, GAID and flush calls from its own state. Point
 * the SDK at it with the manifest meta-data "com.elnezo.sdk.ServerUrl" (or ContextualInjected).
 * It serves the apps it knows ([apps]: app key -> package name, the app's meta-data
 * "com.elnezo.sdk.AppKey" and its package): an unknown key is refused with 401, a key sent from
 * another package with 403. Coverage is worked out from the sender's address (x-forwarded-for, else
 * the connection's): the stand-in has no address-to-country data, so this machine's and its
 * network's addresses are in [localCountry]; an unknown country is closed for [closedDelaySeconds],
 * a known one is open unless in [closedCountries], and GDPR applies in the EU, EEA and UK.
 */
package com.elnezo.server

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.Collections
import java.util.Locale

class ElnezoStubServer(port: Int = 0, apps: Map<String, String> = emptyMap()) {

    /** Settings handed out; their JSON's hash is the entity tag. */
    @Volatile var settingsJson = """{"interval":300,"fastest":60,"maxWait":900,"displacement":50.0,""" +
        """"bufferSize":100,"meterThreshold":50,"flushDeadline":60,"ttl":86400}"""
    /** Country of this machine's and its network's addresses; null: this machine's locale. */
    @Volatile var localCountry: String? = null
    val closedCountries: MutableSet<String> = Collections.synchronizedSet(mutableSetOf())
    @Volatile var closedDelaySeconds = 3600
    /** While set, flushes are refused with 503. */
    @Volatile var refuseFlushes = false

    val apps: MutableMap<String, String> = Collections.synchronizedMap(apps.toMutableMap())
    val flushBodies: MutableList<String> = Collections.synchronizedList(mutableListOf())
    val gaidBodies: MutableList<String> = Collections.synchronizedList(mutableListOf())
    val paths: MutableList<String> = Collections.synchronizedList(mutableListOf())

    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)

    val url: String get() = "http://127.0.0.1:${server.address.port}/"

    init {
        server.createContext("/") { exchange -> exchange.use { handle(it) } }
        server.start()
    }

    fun stop() = server.stop(0)

    private fun country(exchange: HttpExchange): String {
        val address = exchange.requestHeaders.getFirst("x-forwarded-for")?.substringBefore(',')?.trim()
            ?.let { runCatching { InetAddress.getByName(it) }.getOrNull() }
            ?: exchange.remoteAddress.address
        val local = address.isLoopbackAddress || address.isSiteLocalAddress || address.isLinkLocalAddress
        return if (local) (localCountry ?: Locale.getDefault().country).uppercase() else ""
    }

    private fun coverageJson(exchange: HttpExchange): String {
        val country = country(exchange)
        val open = country.isNotEmpty() && country !in closedCountries
        return """{"cs":{"countryOpen":$open,"gdprcountry":${country in GDPR_COUNTRIES},"d":$closedDelaySeconds}}"""
    }

    private fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.path.trimEnd('/')
        paths.add(path)
        val body = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
        val appPackage = apps[exchange.requestHeaders.getFirst("x-beintoo-auth")] ?: return exchange.reply(401, "")
        if (exchange.requestHeaders.getFirst("x-elnezo-package") != appPackage) return exchange.reply(403, "")
        when ("${exchange.requestMethod} $path") {
            "GET /settings" -> {
                val eTag = "\"" + Integer.toHexString(settingsJson.hashCode()) + "\""
                exchange.responseHeaders.add("ETag", eTag)
                if (exchange.requestHeaders.getFirst("If-None-Match") == eTag) exchange.reply(304, "")
                else exchange.reply(200, settingsJson)
            }
            "GET /coverage" -> exchange.reply(200, coverageJson(exchange))
            "POST /gaid" -> {
                gaidBodies.add(body)
                exchange.reply(200, "")
            }
            "POST /flush" -> if (refuseFlushes) {
                exchange.reply(503, "")
            } else {
                flushBodies.add(body)
                exchange.reply(200, coverageJson(exchange))
            }
            else -> exchange.reply(404, "")
        }
    }

    private fun HttpExchange.reply(code: Int, body: String) {
        val bytes = body.toByteArray()
        sendResponseHeaders(code, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        if (bytes.isNotEmpty()) responseBody.write(bytes)
    }

    companion object {
        /** The EU's member states, the other EEA states and the UK. */
        val GDPR_COUNTRIES = setOf(
            "AT", "BE", "BG", "HR", "CY", "CZ", "DK", "EE", "FI", "FR", "DE", "GR", "HU", "IE", "IT", "LV", "LT",
            "LU", "MT", "NL", "PL", "PT", "RO", "SK", "SI", "ES", "SE", "IS", "LI", "NO", "GB"
        )
    }
}
