/*
 * Stand-in for the SDK's stats server, which can't be had here. It takes the SDK's kept events
 * (POST /stats, JSON {"app", "from", "events": {name: count}}) on 127.0.0.1 and keeps what it
 * receives: every batch, and the count of each event over all batches (GET /stats answers these
 * counts). The string cdo_stats_server_url points the SDK's StatsDispatcher at this server's
 * default port.
 */
package com.calldorado.stats

import com.google.gson.Gson
import com.google.gson.JsonObject
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.net.InetAddress
import java.net.InetSocketAddress
import java.util.Collections
import java.util.concurrent.ConcurrentHashMap

class SdkStatsServer(port: Int = DEFAULT_PORT) {

    /** The batches received, as sent. */
    val batches: MutableList<JsonObject> = Collections.synchronizedList(mutableListOf())

    /** Each event's count over all batches. */
    val counts: MutableMap<String, Int> = ConcurrentHashMap()

    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)

    val url: String get() = "http://127.0.0.1:${server.address.port}/"

    init {
        server.createContext("/stats") { exchange ->
            when (exchange.requestMethod) {
                "POST" -> receive(exchange)
                "GET" -> reply(exchange, 200, Gson().toJson(counts))
                else -> reply(exchange, 405, "")
            }
        }
    }

    fun start() = apply { server.start() }

    fun stop() = server.stop(0)

    private fun receive(exchange: HttpExchange) {
        val batch: JsonObject
        val events: Map<String, Int>
        try {
            batch = Gson().fromJson(exchange.requestBody.readBytes().toString(Charsets.UTF_8), JsonObject::class.java)
            events = batch.getAsJsonObject("events").entrySet().associate { (name, count) -> name to count.asInt }
        } catch (e: RuntimeException) {
            return reply(exchange, 400, """{"error":"no events"}""")
        }
        events.forEach { (name, count) -> counts.merge(name, count, Int::plus) }
        batches.add(batch)
        reply(exchange, 200, """{"accepted":${events.size}}""")
    }

    private fun reply(exchange: HttpExchange, code: Int, body: String) {
        val bytes = body.toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json; charset=UTF-8")
        exchange.sendResponseHeaders(code, if (bytes.isEmpty()) -1 else bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    companion object {
        const val DEFAULT_PORT = 8767

        /** Runs the server: SdkStatsServer [port] */
        @JvmStatic
        fun main(args: Array<String>) {
            val port = args.getOrNull(0)?.toInt() ?: DEFAULT_PORT
            println("SDK stats stand-in on " + SdkStatsServer(port).start().url)
        }
    }
}
