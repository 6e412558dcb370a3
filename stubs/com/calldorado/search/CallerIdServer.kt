/*
 * Stand-in for the SDK's caller-id server, which can't be had here. It answers the SDK's search
 * (GET /search?number=...) on 127.0.0.1 from the small list of numbers and names in
 * caller_ids.json beside this file: a number whose digits match one of the list gets its name,
 * any other number is an unknown caller (no name). The string cdo_caller_id_server_url points
 * the SDK's CallerIdLookup at this server's default port.
 */
package com.calldorado.search

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder

data class CallerId(val number: String, val name: String)

class CallerIdServer(callerIds: List<CallerId>, port: Int = DEFAULT_PORT) {

    private val names = callerIds.associate { digits(it.number) to it.name }
    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)

    val url: String get() = "http://127.0.0.1:${server.address.port}/"

    init {
        server.createContext("/search") { reply(it) }
    }

    fun start() = apply { server.start() }

    fun stop() = server.stop(0)

    /** The name of [number], or null for an unknown caller. */
    fun lookup(number: String): String? = names[digits(number)]

    private fun reply(exchange: HttpExchange) {
        val number = exchange.requestURI.rawQuery.orEmpty().split("&").firstOrNull { it.startsWith("number=") }
            ?.let { URLDecoder.decode(it.substringAfter("="), "UTF-8") }
        val (code, body) = if (number.isNullOrBlank()) 400 to mapOf("error" to "number missing")
        else 200 to mapOf("number" to number, "name" to lookup(number))
        val bytes = Gson().toJson(body).toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json; charset=UTF-8")
        exchange.sendResponseHeaders(code, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    companion object {
        const val DEFAULT_PORT = 8766
        private const val DATA = "stubs/com/calldorado/search/caller_ids.json"

        /** Reads the list from [file], by default caller_ids.json beside this file (from the project root or app/). */
        fun load(file: File = File(DATA).takeIf { it.exists() } ?: File("../$DATA")): List<CallerId> =
            Gson().fromJson(file.readText(), object : TypeToken<List<CallerId>>() {}.type)

        private fun digits(number: String) = number.filter { it.isDigit() }

        /** Runs the server: CallerIdServer [port] [caller_ids.json] */
        @JvmStatic
        fun main(args: Array<String>) {
            val port = args.getOrNull(0)?.toInt() ?: DEFAULT_PORT
            val callerIds = args.getOrNull(1)?.let { load(File(it)) } ?: load()
            println("Caller-id stand-in on " + CallerIdServer(callerIds, port).start().url)
        }
    }
}
