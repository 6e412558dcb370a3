/*
 * Stand-in for the Google Places web service, which can't be reached here. It serves the two calls
 * of the app's PlacesApiService, place autocomplete (queryautocomplete/json) and find place
 * (findplacefromtext/json), on 127.0.0.1 over the small list of places in places.json beside this
 * file. A place matches when every word of the query starts a word of its name or address; matches
 * are ordered by their distance from the point the request names. The app's base URL setting
 * (string places_api_base_url) points at this server's default port.
 */
package maps.places

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.sun.net.httpserver.HttpExchange
import com.sun.net.httpserver.HttpServer
import java.io.File
import java.net.InetAddress
import java.net.InetSocketAddress
import java.net.URLDecoder
import kotlin.math.asin
import kotlin.math.cos
import kotlin.math.pow
import kotlin.math.sin
import kotlin.math.sqrt

data class Place(val name: String, val address: String, val lat: Double, val lng: Double) {
    val description: String get() = "$name, $address"
}

class PlacesServer(private val places: List<Place>, port: Int = DEFAULT_PORT) {

    private val server = HttpServer.create(InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0)
    private val gson = Gson()

    /** The base URL of the API, as the app's PlacesApiService expects it. */
    val baseUrl: String get() = "http://127.0.0.1:${server.address.port}$PATH"

    init {
        // Unlike the real service, which answers a request without a valid key with
        // REQUEST_DENIED, neither handler reads key, and findplacefromtext ignores its required
        // inputtype.
        server.createContext("${PATH}queryautocomplete/json") { reply(it, autoComplete(params(it))) }
        server.createContext("${PATH}findplacefromtext/json") { reply(it, findPlace(params(it))) }
    }

    fun start() = apply { server.start() }

    fun stop() = server.stop(0)

    /** Matching places, nearest to the "lat,lng" of [near] first. */
    fun search(query: String, near: String?): List<Place> {
        val words = words(query)
        if (words.isEmpty()) return emptyList()
        val matches = places.filter { place ->
            val placeWords = words(place.description)
            words.all { word -> placeWords.any { it.startsWith(word) } }
        }
        val point = near?.split(",")?.mapNotNull { it.trim().toDoubleOrNull() }?.takeIf { it.size == 2 }
            ?: return matches
        return matches.sortedBy { distanceMeters(point[0], point[1], it.lat, it.lng) }
    }

    private fun autoComplete(params: Map<String, String>): Map<String, Any> {
        val input = params["input"] ?: return mapOf("predictions" to emptyList<Any>(), "status" to "INVALID_REQUEST")
        val found = search(input, params["location"]).take(MAX_RESULTS)
        // Each prediction has only description, where the real service also gives place_id, terms
        // and matched_substrings.
        return mapOf(
            "predictions" to found.map { mapOf("description" to it.description) },
            "status" to status(found)
        )
    }

    private fun findPlace(params: Map<String, String>): Map<String, Any> {
        val input = params["input"] ?: return mapOf("candidates" to emptyList<Any>(), "status" to "INVALID_REQUEST")
        // Only a point: bias is read here; the circle: and rectangle: biases that the real service
        // accepts are ignored.
        val near = params["locationbias"]?.removePrefix("point:")
        // A query that names a place exactly, as a chosen suggestion does, finds that place first.
        val found = search(input, near).sortedByDescending {
            it.description.equals(input.trim(), true) || it.name.equals(input.trim(), true)
        }.take(MAX_RESULTS)
        // The fields parameter is ignored, and every candidate has these three fields, whereas the
        // real service returns the fields the request names.
        return mapOf(
            "candidates" to found.map {
                mapOf(
                    "formatted_address" to it.address,
                    "geometry" to mapOf("location" to mapOf("lat" to it.lat, "lng" to it.lng)),
                    "name" to it.name
                )
            },
            "status" to status(found)
        )
    }

    private fun status(found: List<Place>) = if (found.isEmpty()) "ZERO_RESULTS" else "OK"

    private fun params(exchange: HttpExchange): Map<String, String> =
        exchange.requestURI.rawQuery.orEmpty().split("&").filter { it.contains("=") }.associate {
            val (key, value) = it.split("=", limit = 2)
            URLDecoder.decode(key, "UTF-8") to URLDecoder.decode(value, "UTF-8")
        }

    private fun reply(exchange: HttpExchange, body: Any) {
        val bytes = gson.toJson(body).toByteArray()
        exchange.responseHeaders.add("Content-Type", "application/json; charset=UTF-8")
        exchange.sendResponseHeaders(200, bytes.size.toLong())
        exchange.responseBody.use { it.write(bytes) }
    }

    companion object {
        const val DEFAULT_PORT = 8765
        private const val PATH = "/maps/api/place/"
        private const val MAX_RESULTS = 5
        private const val DATA = "stubs/maps/places/places.json"

        /** Reads the places from [file], by default places.json beside this file (from the project root or app/). */
        fun load(file: File = File(DATA).takeIf { it.exists() } ?: File("../$DATA")): List<Place> =
            Gson().fromJson(file.readText(), object : TypeToken<List<Place>>() {}.type)

        private fun words(text: String) = text.lowercase().split(Regex("[^\\p{L}\\p{N}]+")).filter { it.isNotEmpty() }

        private fun distanceMeters(lat1: Double, lng1: Double, lat2: Double, lng2: Double): Double {
            val dLat = Math.toRadians(lat2 - lat1)
            val dLng = Math.toRadians(lng2 - lng1)
            val a = sin(dLat / 2).pow(2) + cos(Math.toRadians(lat1)) * cos(Math.toRadians(lat2)) * sin(dLng / 2).pow(2)
            return 2 * 6_371_000 * asin(sqrt(a))
        }

        /** Runs the server: PlacesServer [port] [places.json] */
        @JvmStatic
        fun main(args: Array<String>) {
            val port = args.getOrNull(0)?.toInt() ?: DEFAULT_PORT
            val places = args.getOrNull(1)?.let { load(File(it)) } ?: load()
            println("Places stand-in on " + PlacesServer(places, port).start().baseUrl)
        }
    }
}
