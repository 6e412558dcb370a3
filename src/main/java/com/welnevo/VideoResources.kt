/*
 * Turns a configured video source into a playable URL, either by reading the platform's page here
 * or by asking the SDK's resolver server. VideoResourceGetter checks connectivity, fetches the
 * page built from urlFormat and the source through HttpRequester, and hands it to a platform
 * parser. RemoteResourceGetter instead posts the request as JSON and reads the answer with a
 * platform's RemoteResourceParser. Failures yield null and, except when offline, an error code is
 * sent to ErrorReporter.
 */
package com.welnevo

import java.net.HttpURLConnection
import java.net.NetworkInterface
import java.net.URL
import org.json.JSONException
import org.json.JSONObject

/** Plain HTTP for the resolvers; null on any failure. */
class HttpRequester(private val timeoutMs: Int = 10_000) {
    fun get(url: String): String? = request(url, null)

    fun post(url: String, body: String): String? = request(url, body)

    /**
     * Sends a POST with a JSON body when body is given, otherwise a GET; any exception, timeouts
     * included, is logged and becomes null.
     */
    private fun request(url: String, body: String?): String? = try {
        (URL(url).openConnection() as HttpURLConnection).run {
            connectTimeout = timeoutMs
            readTimeout = timeoutMs
            if (body != null) {
                requestMethod = "POST"
                doOutput = true
                setRequestProperty("Content-Type", "application/json")
                // The body is written as UTF-8 before the response code is read.
                outputStream.use { it.write(body.toByteArray()) }
            }
            try {
                // Any status outside 200..299 gives null instead of a body.
                if (responseCode in 200..299) inputStream.bufferedReader().use { it.readText() } else null
            } finally {
                // disconnect runs whether or not reading the response succeeds.
                disconnect()
            }
        }
    } catch (e: Exception) {
        Logger.warn("HttpRequester", "request to $url failed", e.toString())
        null
    }
}

class ErrorReporter {
    fun report(error: String) = Logger.warn("VideoResource", error)
}

class VideoResourceGetterFactory(
    val connectionChecker: ConnectionChecker,
    val httpRequester: HttpRequester,
    val errorReporter: ErrorReporter,
)

private fun String.unescapeJson() = replace("\\u0026", "&").replace("\\/", "/")

/** Finds a stream URL in a YouTube watch page, the one of the asked quality if it is there. */
open class YoutubeParser(private val streamPattern: String = STREAM_PATTERN) {
    open fun parse(page: String, quality: String?): String? {
        // Each match is one flat JSON object with a "url" field; nested braces stop a match.
        val streams = Regex(streamPattern).findAll(page).toList()
        // The asked quality must appear in quotes, so quality 720p matches an object containing
        // "720p" in quotes. With no quality, or no matching object, the first stream is used.
        val stream = streams.firstOrNull { !quality.isNullOrBlank() && it.value.contains("\"$quality\"") } ?: streams.firstOrNull()
        // Group 1 is the URL; a custom pattern without a capture group throws here.
        return stream?.groupValues?.get(1)?.unescapeJson()
    }

    companion object {
        const val STREAM_PATTERN = "\\{[^{}]*\"url\":\"([^\"]+)\"[^{}]*\\}"
    }
}

/** Version 4 takes its stream pattern from the decoder script of the config. */
class YoutubeParserV4(decoderScript: String) : YoutubeParser(decoderScript.ifBlank { STREAM_PATTERN })

class YoutubeRequestConfig(private val template: String) {
    // The template must be a JSON object; the video id is added, or replaces an existing videoId.
    // For example, template {"a":1} with id "x" gives {"a":1,"videoId":"x"}.
    fun body(videoId: String): String = JSONObject(template).put("videoId", videoId).toString()
}

/** Turns a configured video source into a playable URL by reading the platform's page. */
abstract class VideoResourceGetter(
    private val connectionChecker: ConnectionChecker,
    protected val httpRequester: HttpRequester,
    val playbackType: String,
    private val errorReporter: ErrorReporter,
) {
    protected open fun request(source: String, url: String): String? = httpRequester.get(url)

    protected abstract fun parse(page: String): String?

    fun getResource(source: String, urlFormat: String): VideoResource? {
        // When offline this returns null without reporting an error.
        if (!connectionChecker.isConnected()) return null
        // urlFormat takes the source through String.format, so it needs a placeholder such as %s.
        val page = request(source, String.format(urlFormat, source))
            ?: return null.also { errorReporter.report("VIDEO_INFO_REQUEST_FAILED") }
        // A blank parse result still makes a VideoResource, but its isValid is false.
        return parse(page)?.let { VideoResource(it) } ?: null.also { errorReporter.report("VIDEO_URL_NOT_FOUND") }
    }
}

open class YoutubeResourceGetter(
    connectionChecker: ConnectionChecker, httpRequester: HttpRequester, playbackType: String,
    private val quality: String, private val parser: YoutubeParser, errorReporter: ErrorReporter,
) : VideoResourceGetter(connectionChecker, httpRequester, playbackType, errorReporter) {
    override fun parse(page: String) = parser.parse(page, quality)
}

/** Asks the player API (request path) with the configured request body instead of reading the watch page. */
class YoutubeResourceGetterV4(
    connectionChecker: ConnectionChecker, httpRequester: HttpRequester, playbackType: String, quality: String,
    parser: YoutubeParser, private val requestConfig: YoutubeRequestConfig, private val requestPath: String,
    errorReporter: ErrorReporter,
) : YoutubeResourceGetter(connectionChecker, httpRequester, playbackType, quality, parser, errorReporter) {
    /**
     * Posts to the formatted URL plus requestPath, with the source as the videoId in the body.
     */
    override fun request(source: String, url: String) = httpRequester.post(url + requestPath, requestConfig.body(source))
}

/** Version 5 reads the page with the configured pattern when there is one. */
class YoutubeResourceGetterV5(
    connectionChecker: ConnectionChecker, httpRequester: HttpRequester, playbackType: String, quality: String,
    parser: YoutubeParser, parserConfig: String, errorReporter: ErrorReporter,
) : YoutubeResourceGetter(
    connectionChecker, httpRequester, playbackType, quality,
    parserConfig.ifBlank { null }?.let { YoutubeParser(it) } ?: parser, errorReporter,
)

class FacebookResourceGetter(
    connectionChecker: ConnectionChecker, httpRequester: HttpRequester, playbackType: String, errorReporter: ErrorReporter,
) : VideoResourceGetter(connectionChecker, httpRequester, playbackType, errorReporter) {
    override fun parse(page: String): String? {
        // Any playback type containing "HD" reads hd_src; every other type reads sd_src.
        val key = if (playbackType.contains("HD")) "hd_src" else "sd_src"
        // Only the first occurrence of the key is used.
        return Regex("\"$key\":\"([^\"]+)\"").find(page)?.groupValues?.get(1)?.unescapeJson()
    }
}

data class RemoteResourceRequest(val platform: VideoPlatform, val playbackType: String, val source: String)

/** Reads the playable URL out of the remote resolver's answer. */
interface RemoteResourceParser {
    fun parse(response: String): String?
}

class StringJsonConverter : JsonConverter<String, JSONObject> {
    override fun toJson(input: String) = JSONObject(input)
    override fun fromJson(input: JSONObject): String = input.toString()
}

class RemoteParserDependencies(val sessionProvider: SessionStore, val jsonConverter: StringJsonConverter)

/** Facebook answers carry a session that later requests send back. */
class FacebookRemoteResourceParser(
    private val sessionProvider: SessionStore,
    private val jsonConverter: StringJsonConverter,
) : RemoteResourceParser {
    override fun parse(response: String): String? {
        val json = jsonConverter.toJson(response)
        // The session, when present, is stored before the URL is read, so it is kept even when no
        // URL comes back.
        json.getStringOrNull("session")?.let { sessionProvider.session = it }
        return json.getStringOrNull("url")
    }
}

class YoutubeRemoteResourceParser : RemoteResourceParser {
    override fun parse(response: String) = JSONObject(response).getStringOrNull("url")
}

/** Twitch answers with an HLS master playlist: its first variant is played. */
class TwitchRemoteResourceParser : RemoteResourceParser {
    /**
     * Returns the first line that is neither blank nor a tag, trimmed. For "#EXTM3U",
     * "#EXT-X-STREAM-INF:...", "low/index.m3u8" it returns "low/index.m3u8", and null when there
     * is no such line.
     */
    override fun parse(response: String) = response.lines().firstOrNull { it.isNotBlank() && !it.startsWith("#") }?.trim()
}

class SessionStore {
    /**
     * Volatile, so a session stored on one thread is seen by the next request on another thread.
     */
    @Volatile
    var session: String? = null
}

class IpInfoProvider {
    /**
     * Takes the first non-loopback address of any interface, which may be IPv6; the order of
     * interfaces is not defined. The result is null when there is no such address or the
     * enumeration is null.
     */
    fun ip(): String? = NetworkInterface.getNetworkInterfaces()?.toList().orEmpty()
        .flatMap { it.inetAddresses.toList() }.firstOrNull { !it.isLoopbackAddress }?.hostAddress
}

/** Resolves a source through the SDK's resolver server ([remoteResourceUrl], a setting). */
class RemoteResourceGetter(
    private val connectionChecker: ConnectionChecker,
    private val httpRequester: HttpRequester,
    private val sessionStore: SessionStore,
    private val request: RemoteResourceRequest,
    private val remoteResourceUrl: String,
    private val parser: RemoteResourceParser?,
    private val ipInfo: IpInfoProvider,
    private val errorReporter: ErrorReporter,
) {
    fun getResource(source: String, urlFormat: String): VideoResource? {
        // Offline, or with no resolver URL configured, this returns null without reporting.
        if (!connectionChecker.isConnected() || remoteResourceUrl.isBlank()) return null
        // session and ip are left out of the body when null, because putOpt skips null values.
        val body = JSONObject().put("platform", request.platform.name).put("playback_type", request.playbackType)
            .put("source", source).put("url", String.format(urlFormat, source))
            .putOpt("session", sessionStore.session).putOpt("ip", ipInfo.ip())
        val response = httpRequester.post(remoteResourceUrl, body.toString())
            ?: return null.also { errorReporter.report("REMOTE_RESOLVER_FAILED") }
        return try {
            (parser?.parse(response) ?: JSONObject(response).getStringOrNull("url"))?.let { VideoResource(it) }
        } catch (e: JSONException) {
            null.also { errorReporter.report("REMOTE_RESOLVER_BAD_ANSWER") }
        }
    }
}
