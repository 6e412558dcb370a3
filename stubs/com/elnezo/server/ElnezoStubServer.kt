/*
 * Stand-in for the location-data SDK's server (not available): an in-process HTTP server on
 * 127.0.0.1 serving the SDK's settings, coverage, GAID and flush calls from its own state. Point
 * the SDK at it with the manifest meta-data "com.elnezo.sdk.ServerUrl" (or ContextualInjected).
 */
package com.elnezo.server

import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.Collections

class ElnezoStubServer(port: Int = 0) {

    /** Settings handed out; their JSON's hash is the entity tag. */
    @Volatile var settingsJson = """{"interval":300,"fastest":60,"maxWait":900,"displacement":50.0,""" +
        """"bufferSize":100,"meterThreshold":50,"flushDeadline":60,"ttl":86400}"""
    @Volatile var countryOpen = true
    @Volatile var gdprCountry = false
    @Volatile var closedDelaySeconds = 3600
    /** While set, flushes are refused with 503. */
    @Volatile var refuseFlushes = false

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

    private fun coverageJson() = """{"cs":{"countryOpen":$countryOpen,"gdprcountry":$gdprCountry,"d":$closedDelaySeconds}}"""

    private fun handle(exchange: HttpExchange) {
        val path = exchange.requestURI.path.trimEnd('/')
        paths.add(path)
        val body = exchange.requestBody.readBytes().toString(Charsets.UTF_8)
        if (exchange.requestHeaders.getFirst("x-beintoo-auth").isNullOrEmpty()) return exchange.reply(401, "")
        when ("${exchange.requestMethod} $path") {
            "GET /settings" -> {
                val eTag = "\"" + Integer.toHexString(settingsJson.hashCode()) + "\""
                exchange.responseHeaders.add("ETag", eTag)
                if (exchange.requestHeaders.getFirst("If-None-Match") == eTag) exchange.reply(304, "")
                else exchange.reply(200, settingsJson)
            }
            "GET /coverage" -> exchange.reply(200, coverageJson())
            "POST /gaid" -> {
                gaidBodies.add(body)
                exchange.reply(200, "")
            }
            "POST /flush" -> if (refuseFlushes) {
                exchange.reply(503, "")
            } else {
                flushBodies.add(body)
                exchange.reply(200, coverageJson())
            }
            else -> exchange.reply(404, "")
        }
    }

    private fun HttpExchange.reply(code: Int, body: String) {
        val bytes = body.toByteArray()
        sendResponseHeaders(code, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        if (bytes.isNotEmpty()) responseBody.write(bytes)
    }
}
