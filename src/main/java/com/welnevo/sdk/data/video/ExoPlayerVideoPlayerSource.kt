/*
 * Plays a video from a URL through ExoPlayer and turns the player's callbacks into calls on the
 * inherited state listener and timer. initializePlayer builds a progressive media source and a
 * muted, paused player bound to the handler's looper. It then registers one state listener and the
 * video listener, picking branches by the device capabilities. Playback state ints pass through
 * mapPlaybackState and PlayerStateMapper before a state listener callback is chosen, and the ended
 * state goes to finishVideo. When the video listener fires, it reports start events and posts the
 * timer runnable; stop tears the player down and clears both fields.
 */
package com.welnevo.sdk.data.video

import android.content.Context
import android.net.Uri
import android.os.Handler
import android.os.SystemClock
import com.welnevo.DeviceCapabilities
import com.welnevo.ExecutorProvider
import com.welnevo.Logger
import com.welnevo.MediaSourceConfig
import com.welnevo.PlayerStateMapper
import com.welnevo.Scheduler
import com.welnevo.SourceSettings
import com.welnevo.TaskRunner
import com.welnevo.VideoPlayerSource
import com.google.android.exoplayer2.C
import com.google.android.exoplayer2.DefaultLoadControl
import com.google.android.exoplayer2.ExoPlaybackException
import com.google.android.exoplayer2.ExoPlayer
import com.google.android.exoplayer2.MediaItem
import com.google.android.exoplayer2.PlaybackException
import com.google.android.exoplayer2.Player
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory
import com.google.android.exoplayer2.source.MediaSource
import com.google.android.exoplayer2.source.ProgressiveMediaSource
import com.google.android.exoplayer2.upstream.DefaultAllocator
import com.google.android.exoplayer2.upstream.DefaultBandwidthMeter
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory
import com.google.android.exoplayer2.util.Util
import java.util.concurrent.Executor

/**
 * Most constructor arguments go straight to VideoPlayerSource; context, handler and capabilities
 * are kept for building the player and choosing listeners, and taskRunner is used only to create
 * the video listener.
 */
class ExoPlayerVideoPlayerSource(
    private val context: Context,
    sourceSettings: SourceSettings,
    scheduler: Scheduler,
    private val handler: Handler,
    executorProvider: ExecutorProvider,
    executor: Executor,
    taskRunner: TaskRunner,
    private val capabilities: DeviceCapabilities,
    ) : VideoPlayerSource<ExoPlayer>(
    sourceSettings,
    scheduler,
    handler,
    executorProvider,
    executor,
) {
    /**
     * Both fields stay null until initializePlayer runs and are set back to null by stop, so
     * callers must handle null.
     */
    var mediaSource: MediaSource? = null
    var player: ExoPlayer? = null

    /**
     * Stops and finishes the current video, then releases the player and detaches the listeners.
     * It checks the same capabilities as initializePlayer, so the object it removes matches the
     * one that was added. Every player call is null-safe, so with no player it only logs and runs
     * finishVideo.
     */
    override fun stop() {
        Logger.debug(TAG, "Stop player source")
        player?.stop()
        finishVideo()
        Logger.debug(TAG, "Release player source")
        player?.release()
        if (capabilities.usesLegacyEventListener()) {
            @Suppress("DEPRECATION") player?.removeListener(this.eventListener)
        } else {
            player?.removeListener(this.playerListener)
        }

        if (capabilities.usesLegacyVideoListener()) {
            player?.removeListener(videoListener)
        } else {
            player?.removeListener(videoListener)
        }
        // Clearing both fields lets a later initializePlayer start from a fresh player.
        player = null
        mediaSource = null
    }

    /**
     * Sets up a new player for the given config without starting playback; the config's durationMs
     * is stored in the inherited stopTimerDelayMs, which the video listener logs when it posts the
     * timer.
     */
    fun initializePlayer(mediaSourceConfig: MediaSourceConfig) {
        Logger.debug(TAG, "Initialise player")
        stopTimerDelayMs = mediaSourceConfig.durationMs
        val videoUri = Uri.parse(mediaSourceConfig.url)
        // The user agent string is sent on the HTTP requests made through this data source
        // factory, and the bandwidth meter receives the transfer reports.
        val userAgent = Util.getUserAgent(context, "connectivity-assistant-sdk")
        val extractorsFactory = DefaultExtractorsFactory()
        @Suppress("DEPRECATION")
        val dataSourceFactory = DefaultDataSourceFactory(context, userAgent, DefaultBandwidthMeter.Builder(context).build())

        // A progressive source reads a single media file rather than an adaptive stream; the
        // extractors factory picks the container parser from the file's content.
        mediaSource = ProgressiveMediaSource.Factory(dataSourceFactory, extractorsFactory).createMediaSource(
            MediaItem.fromUri(videoUri)
        )

        // Binding the player to the handler's looper makes listener callbacks arrive on that
        // thread, and ExoPlayer expects to be called from that same thread.
        val looper = handler.looper
        // The allocator has trim-on-reset enabled and the library's default segment size, so
        // buffer memory is given back when the player resets.
        val player = ExoPlayer.Builder(context)
            .setLoadControl(
                DefaultLoadControl.Builder()
                    .setAllocator(DefaultAllocator(true, C.DEFAULT_BUFFER_SEGMENT_SIZE))
                    .build()
            )
            .apply { if (looper != null) setLooper(looper) }
            .build()
        // Exactly one of the two state listeners is attached, and stop must make the same choice
        // to detach it.
        if (capabilities.usesLegacyEventListener()) {
            player.addListener(eventListener)
        } else {
            player.addListener(playerListener)
        }
        if (capabilities.usesLegacyVideoListener()) {
            Logger.debug(TAG, "Casting playerVideoEventListener as VideoListener")
            player.addListener(videoListener)
        } else {
            Logger.debug(TAG, "Casting playerVideoEventListener as Player.Listener")
            player.addListener(videoListener as Player.Listener)
        }
        this.player = player
        // Volume 0 mutes output, and playWhenReady false keeps the player paused until something
        // else starts it.
        player?.apply {
            volume = 0f
            playWhenReady = false
        }
    }

    // Listener for players that only support the legacy EventListener API
    private val eventListener = object : Player.Listener {

        override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
            Logger.debug(
                TAG, "Video playWhenReady: " + playWhenReady + "  " + "" + "playbackState: " + playbackState
            )
            // Example: Player.STATE_READY maps to 3, which selects the ordinalOf(3) branch and
            // calls onReady; STATE_ENDED maps to 4 and ends the video through finishVideo.
            when (PlayerStateMapper.ordinalOf(mapPlaybackState(playbackState))) {
                PlayerStateMapper.ordinalOf(1) -> stateListener?.onIdle()
                PlayerStateMapper.ordinalOf(2) -> stateListener?.onBuffering()
                PlayerStateMapper.ordinalOf(3) -> stateListener?.onReady()
                PlayerStateMapper.ordinalOf(4) -> finishVideo()
                PlayerStateMapper.ordinalOf(5) -> Logger.warning(
                    TAG, "Unknown player state. Do nothing"
                )
            }
        }

        // Logs the error and passes it on to stateListener.onError.
        fun onPlayerError(error: ExoPlaybackException) {
            Logger.error(TAG, "Video did not complete due to error: $error")
            stateListener?.onError(error)
        }

        override fun onPlayerError(error: PlaybackException) {
            Logger.error(TAG, "Video did not complete due to error: $error")
            stateListener?.onError(error)
        }
    }

    // Listener for players that support the Player.Listener API
    private val playerListener = object : Player.Listener {
        // Uses the same mapping as the legacy listener, and a mapped value of 5 only logs a
        // warning.
        override fun onPlayerStateChanged(playWhenReady: Boolean, playbackState: Int) {
            Logger.debug(
                TAG, "Video playWhenReady: " + playWhenReady + "  " + "playbackState: " + playbackState
            )
            when (PlayerStateMapper.ordinalOf(mapPlaybackState(playbackState))) {
                PlayerStateMapper.ordinalOf(1) -> stateListener?.onIdle()
                PlayerStateMapper.ordinalOf(2) -> stateListener?.onBuffering()
                PlayerStateMapper.ordinalOf(3) -> stateListener?.onReady()
                PlayerStateMapper.ordinalOf(4) -> finishVideo()
                PlayerStateMapper.ordinalOf(5) -> Logger.warning(
                    TAG, "Unknown player state. Do nothing"
                )
            }
        }

        fun onPlayerError(error: ExoPlaybackException) {
            Logger.error(TAG, "Video did not complete due to error: $error")
            stateListener?.onError(error)
        }

        // Forwards playback errors to the state listener; finishVideo is not called here.
        override fun onPlayerError(error: PlaybackException) {
            Logger.error(TAG, "Video did not complete due to error: $error")
            stateListener?.onError(error)
        }
    }

    /**
     * Built by taskRunner from the lambda and cast to Player.Listener so it can be passed to
     * addListener and removeListener; the cast throws ClassCastException if taskRunner returns
     * another type.
     */
    private val videoListener =
        taskRunner.createVideoListener {
            reportEvent("VIDEO_STARTED")
            reportEvent("FIRST_FRAME")
            onVideoStarted()
            Logger.debug(
                "VideoPlayerSource",
                "Stop timer to execute in $stopTimerDelayMs milliseconds time",
            )
            // The start time comes from elapsedRealtime, which ignores wall-clock changes, and the
            // timer runnable is first posted one second after this callback.
            timerStartTime = SystemClock.elapsedRealtime()
            timerHandler.postDelayed(timerRunnable, 1_000)
        } as Player.Listener

    companion object {

        private const val TAG = "ExoPlayerVideoPlayerSource"

        // Maps an ExoPlayer playback state to the internal player state index
        fun mapPlaybackState(playbackState: Int): Int {
            // Example: an unexpected value such as 7 logs a warning and returns 5, which both
            // listeners treat as a no-op.
            return when (playbackState) {
                Player.STATE_IDLE -> 1
                Player.STATE_BUFFERING -> 2
                Player.STATE_READY -> 3
                Player.STATE_ENDED -> 4
                else -> {
                    Logger.warning(TAG, "Unknown state - $playbackState")
                    5
                }
            }
        }
    }
}
