/*
 * Measures one video streaming test. VideoTest receives player state callbacks, keeps running
 * totals of playing and buffering time, counts stalls and logs timed events as JSON. It enforces
 * timeouts on its handler thread and reports progress from a separate thread, while subclasses
 * create, start and release the real player. finishTest runs once per test: it closes open time
 * spans, stops the monitors and the player, fills the measurement with totals and stall
 * statistics, and hands it to the listener before quitting the handler thread.
 */
package com.welnevo

import android.content.Context
import android.os.Handler
import android.os.HandlerThread
import android.os.SystemClock
import com.google.android.exoplayer2.ExoPlayer
import java.util.concurrent.ThreadFactory
import java.util.concurrent.atomic.AtomicBoolean
import org.json.JSONArray
import org.json.JSONObject

enum class VideoPlatform(val key: String) {
    YOUTUBE("YOUTUBE"), FACEBOOK("FACEBOOK"), NETFLIX("NETFLIX"), CLOUDFRONT("CLOUDFRONT"),
    CLOUDFLARE("CLOUDFLARE"), GOOGLECLOUD("GOOGLECLOUD"), AKAMAI("AKAMAI"), TWITCH("TWITCH"), UNKNOWN("UNKNOWN")
}

enum class StreamType { PROGRESSIVE, DASH, HLS }

open class VideoResource(val url: String) {
    /**
     * A blank URL, as in EmptyVideoResource, is not valid.
     */
    fun isValid() = url.isNotBlank()
}

class EmptyVideoResource : VideoResource("")

data class VideoCustomEvent(val name: String, val value: String?)

data class VideoTestConfig(
    val probability: Int, val provider: String, val source: String, val playbackType: String, val testLength: Long,
    val globalTimeout: Long, val initialisationTimeout: Long, val bufferingTimeout: Long, val seekingTimeout: Long,
    val videoInfoRequestTimeout: Long, val collectTrafficStats: Boolean, val youtubeParserVersion: Int,
    val quality: String, val ignoreScreenResolutionProbability: Int,
)

class VideoTestRun(
    val test: VideoTest,
    val platform: VideoPlatform,
    val source: String,
    val urlFormat: String?,
    val videoResourceGetter: VideoResourceGetter?,
    val testLength: Long,
    val remoteResourceGetter: RemoteResourceGetter?,
)

class LibraryInfo {
    /**
     * True when the class loads by name, false only for ClassNotFoundException; other errors
     * propagate.
     */
    fun isClassAvailable(className: String) = try {
        Class.forName(className)
        true
    } catch (e: ClassNotFoundException) {
        false
    }
}

class PlaybackStats(
    val averageStallTime: Double, val stallRatio: Double, val totalStallTime: Double,
    val stallCount: Int, val droppedFrames: Int, val renderedFrames: Int,
)

open class VideoTestResult {
    var testDuration = 0L
    var timeToFirstFrame = -1L
    var initialisationTime = -1L
    var videoResolution: String? = null
    var videoFormat: String? = null
    var events = "[]"
    var isTimedOut = false
    var playingDuration = 0L
    var bufferingDuration = 0L
    var videoDuration = -1L
    var seekingDuration = 0L
    var resourceUrl: String? = null
    var platformName: String? = null
    var networkType = -1
    var host: String? = null
    var ip: String? = null
    var bytesReceived = -1L
    var bytesSent = -1L
    var bitrateInfo: String? = null
    var bufferingCount = 0
    var seekCount = 0
    var audioFormat: String? = null
    var videoWidth = -1
    var videoHeight = -1
    var errorCode: String? = null
    var usedRemoteResolver = false
    var averageStallTime = 0.0
    var stallRatio = 0.0
    var totalStallTime = 0.0
    var stallCount = 0
    var droppedFrames = 0
    var renderedFrames = 0
    var playerState: String? = null
    var resourceLoadTime = -1L
    var isAdaptive = false
    var requestedQuality: String? = null
}

/** What a finished test measured; stall figures are in seconds. */
class VideoTestMeasurement : VideoTestResult() {
    var playbackStats: PlaybackStats? = null
}

abstract class VideoTestListener {
    abstract fun onPlayerReady()
    abstract fun onVideoFinished(measurement: VideoTestMeasurement)
    abstract fun onVideoError(error: String)
    abstract fun onVideoCurrentPositionUpdate(position: Long)
    abstract fun onVideoStarted()
    abstract fun onCustomEvent(customEvent: VideoCustomEvent)
    abstract fun onVideoStopBuffering()
    abstract fun onPlayerPreparing()
    abstract fun onVideoGettingInformation()
    abstract fun onIntentionalInterrupt()
    abstract fun onVideoStartBuffering()
}

/**
 * One video streaming test: the player runs on [handlerThread]; the state it reports is measured here and handed to
 * [listener] once, when the test finishes.
 */
abstract class VideoTest(
    val context: Context,
    val networkStateMonitor: NetworkStateMonitor,
    val connectionChecker: ConnectionChecker,
    val clock: Clock,
    val threadFactory: ThreadFactory,
) : VideoPlayerSource.StateListener {
    interface PlayerCreatedListener {
        fun onPlayerCreated(player: ExoPlayer?)
    }

    /**
     * The media duration handed to the player source.
     */
    var testLength = 0L
    lateinit var testConfig: VideoTestConfig
    var loadControlBuffers = IntArray(4)
    var exoPlayerConfig = ExoPlayerConfig()
    var platform = VideoPlatform.UNKNOWN
    var playerApi = ""
    @Volatile
    var listener: VideoTestListener? = null
    /**
     * Starts true, so finishTest, the timeouts and the progress loop do nothing until it is set to
     * false.
     */
    val isFinished = AtomicBoolean(true)
    val libraryInfo = LibraryInfo()
    var resourceUrl: String? = null
    var startTime = 0L
    var initialisationStartTime = 0L
    var globalTimeout = 0L
    var initialisationTimeout = 0L
    var bufferingTimeout = 0L
    var videoInfoRequestTimeout = 0L
    var progressThread: Thread? = null
    /**
     * The thread starts as soon as the test is constructed and quits at the end of finishTest.
     */
    val handlerThread = HandlerThread("VIDEO-TEST-THREAD").apply { start() }
    val callbackDispatcher = Handler(handlerThread.looper)
    var connectivityWatcher: ConnectivityWatcher? = null
    var trafficStatsMonitor: TrafficStatsMonitor? = null
    val monitorParams = 1_000L
    protected val measurement = VideoTestMeasurement()
    /**
     * logEvent and finishTest touch this only while holding the test's lock.
     */
    private val events = JSONArray()
    /**
     * 0 means not buffering; otherwise it holds the uptime at which the current stall began.
     */
    private var bufferingSince = 0L
    /**
     * 0 means not playing; otherwise it holds the uptime at which the current playing span began.
     */
    private var playingSince = 0L

    val progressRunnable = Runnable {
        try {
            // Polls every 500 ms until the test finishes; interrupting the thread, as finishTest
            // does, also ends the loop.
            while (!isFinished.get()) {
                Thread.sleep(500)
                val position = currentPosition()
                // The position is posted to the handler thread, so the listener is called there.
                callbackDispatcher.post { listener?.onVideoCurrentPositionUpdate(position) }
            }
        } catch (e: InterruptedException) {
            Logger.debug("VideoTest", "progress updater stopped")
        }
    }

    abstract fun preparePlayer()
    abstract fun setUpPlayer()
    abstract fun startPlayback(resource: VideoResource)
    abstract fun releasePlayer()

    /**
     * Picks the type by substring, checking ".mpd" before ".m3u8", so a URL containing both counts
     * as DASH; a blank URL gives null.
     */
    fun getStreamType(resource: VideoResource): StreamType? = when {
        resource.url.isBlank() -> null
        resource.url.contains(".mpd") -> StreamType.DASH
        resource.url.contains(".m3u8") -> StreamType.HLS
        else -> StreamType.PROGRESSIVE
    }

    @Synchronized
    fun logEvent(name: String, value: String?) {
        // time is in milliseconds since startTime on the injected clock; a null value leaves out
        // the value field.
        events.put(JSONObject().put("name", name).put("time", clock.uptimeMillis() - startTime).putOpt("value", value))
    }

    fun onTestError(error: String) {
        // Sets the error but does not end the test; a later error overwrites errorCode.
        measurement.errorCode = error
        logEvent("ERROR", error)
        listener?.onVideoError(error)
    }

    fun scheduleTimeout(name: String, timeoutMs: Int) {
        // A zero or negative timeout schedules nothing.
        if (timeoutMs <= 0) return
        callbackDispatcher.postDelayed({
            // Conditions are checked when the timeout fires: initialisation applies only if the
            // player never became ready, buffering only if a stall is still open, and unknown
            // names never apply.
            val applies = when (name) {
                "GLOBAL_TIMEOUT" -> true
                "INITIALISATION_TIMEOUT" -> measurement.initialisationTime < 0
                "BUFFERING_TIMEOUT" -> bufferingSince > 0
                else -> false
            }
            if (applies && !isFinished.get()) {
                // A timed-out test records the timeout's name as its error code before finishing.
                measurement.isTimedOut = true
                onTestError(name)
                finishTest()
            }
        }, timeoutMs.toLong())
    }

    /**
     * Adds the open playing span to the closed total; for example, 4000 ms played plus 1500 ms
     * since playingSince gives 5500.
     */
    private fun currentPosition() = measurement.playingDuration + if (playingSince > 0) clock.uptimeMillis() - playingSince else 0

    fun setIpAndHost(ip: String?, host: String?) {
        measurement.ip = ip
        measurement.host = host
    }

    fun setNetworkType(type: Int) {
        // Only a change away from a known type is logged: -1 to 1 logs nothing, while 1 to 0 logs
        // NETWORK_CHANGED with "0".
        if (measurement.networkType != -1 && measurement.networkType != type) logEvent("NETWORK_CHANGED", "$type")
        measurement.networkType = type
    }

    fun setTraffic(received: Long, sent: Long) {
        measurement.bytesReceived = received
        measurement.bytesSent = sent
    }

    override fun onIdle() {
        measurement.playerState = PlayerState.IDLE.name
    }

    override fun onBuffering() {
        measurement.playerState = PlayerState.BUFFERING.name
        // Repeated buffering reports during one stall count only once.
        if (bufferingSince > 0) return
        // Closes the playing span so that buffering time is not counted as playing.
        stopPlaying()
        bufferingSince = clock.uptimeMillis()
        measurement.bufferingCount++
        logEvent("BUFFERING_START", null)
        listener?.onVideoStartBuffering()
    }

    override fun onReady() {
        measurement.playerState = PlayerState.READY.name
        val now = clock.uptimeMillis()
        // Only the first ready state sets initialisationTime and calls onPlayerReady.
        if (measurement.initialisationTime < 0) {
            measurement.initialisationTime = now - initialisationStartTime
            listener?.onPlayerReady()
        }
        if (bufferingSince > 0) {
            // For example, a stall opened at 10,000 ms that ends with ready at 12,500 ms adds 2500
            // ms.
            measurement.bufferingDuration += now - bufferingSince
            bufferingSince = 0
            logEvent("BUFFERING_END", null)
            listener?.onVideoStopBuffering()
        }
        // Opens a playing span unless one is already open.
        if (playingSince == 0L) playingSince = now
    }

    override fun onError(error: Exception) {
        // errorCode becomes PLAYER_ERROR, and the exception's message goes into a separate event.
        onTestError("PLAYER_ERROR")
        logEvent("PLAYER_ERROR", error.message)
        finishTest()
    }

    override fun onEvent(name: String) = logEvent(name, null)

    override fun onVideoStarted() {
        // Measured from startTime, not from initialisationStartTime.
        measurement.timeToFirstFrame = clock.uptimeMillis() - startTime
        listener?.onVideoStarted()
    }

    override fun onFinished() = finishTest()

    private fun stopPlaying() {
        // Adds the open span to playingDuration; when not playing it adds nothing.
        if (playingSince > 0) measurement.playingDuration += clock.uptimeMillis() - playingSince
        playingSince = 0
    }

    /** Ends the test once: stops the monitors and the player, then reports the measurement. */
    fun finishTest() {
        // compareAndSet lets only the first caller through, whichever thread ends the test.
        if (!isFinished.compareAndSet(false, true)) return
        stopPlaying()
        // A stall still open at the end counts toward bufferingDuration.
        if (bufferingSince > 0) measurement.bufferingDuration += clock.uptimeMillis() - bufferingSince
        progressThread?.interrupt()
        trafficStatsMonitor?.thread?.interrupt()
        connectivityWatcher?.stop()
        networkStateMonitor.stop()
        // releasePlayer posts its stop to the handler thread, and quitSafely below still delivers
        // that message because it is already due.
        releasePlayer()
        logEvent("END", null)
        val result = measurement.apply {
            testDuration = clock.uptimeMillis() - startTime
            resourceUrl = this@VideoTest.resourceUrl
            platformName = platform.name
            // Copied under the same lock that logEvent uses.
            events = synchronized(this@VideoTest) { this@VideoTest.events.toString() }
            // testConfig must have been set before this point, or this lateinit read throws.
            usedRemoteResolver = VideoTest.usesRemoteResolver(platform, testConfig.youtubeParserVersion)
            requestedQuality = testConfig.quality
            isAdaptive = testConfig.playbackType.contains("ADAPTIVE")
            val stallSeconds = bufferingDuration / 1000.0
            // For example, 3000 ms of buffering in 2 stalls over a 60,000 ms test gives an average
            // stall of 1.5 s, a ratio of 0.05 and 3.0 s in total.
            playbackStats = PlaybackStats(
                if (bufferingCount > 0) stallSeconds / bufferingCount else 0.0,
                if (testDuration > 0) bufferingDuration.toDouble() / testDuration else 0.0,
                stallSeconds, bufferingCount, droppedFrames, renderedFrames,
            )
        }
        listener?.onVideoFinished(result)
        // Delayed messages, such as pending timeouts, are dropped, while messages already due
        // still run.
        handlerThread.quitSafely()
    }

    open fun stop() {
        // The listener hears of the interruption before it receives the final measurement.
        listener?.onIntentionalInterrupt()
        finishTest()
    }

    /**
     * For usesRemoteResolver, TWITCH with any version gives true, YOUTUBE gives false at version 5
     * and true at 6, and CLOUDFRONT always gives false.
     */
    companion object {
        /** Twitch is only resolved remotely; YouTube and Facebook from parser version 6 on. */
        fun usesRemoteResolver(platform: VideoPlatform, parserVersion: Int) = platform == VideoPlatform.TWITCH ||
            (parserVersion >= 6 && (platform == VideoPlatform.YOUTUBE || platform == VideoPlatform.FACEBOOK))
    }
}
