/*
 * Drives one video test through an ExoPlayer-backed player source and adds ExoPlayer's format
 * details to the shared measurement. preparePlayer must run first: it records the network type,
 * creates the source and registers this test as the source's state listener. setUpPlayer then
 * builds the player, startPlayback starts it and releasePlayer stops it. Player work is posted to
 * callbackDispatcher, the test's handler thread, so the player is used from that one thread.
 */
package com.welnevo

import android.content.Context
import com.google.android.exoplayer2.Format
import com.welnevo.sdk.data.video.ExoPlayerVideoPlayerSource
import java.util.concurrent.ThreadFactory

/** A video test played by ExoPlayer through [ExoPlayerVideoPlayerSource]. */
class ExoPlayerVideoTest(
    context: Context,
    networkStateMonitor: NetworkStateMonitor,
    connectionChecker: ConnectionChecker,
    val httpClient: PlayerHttpClient,
    val connectionMonitor: ConnectionMonitor,
    val libraryVersions: ExoPlayerLibraryInfo,
    val prefs: PlayerPreferences,
    val cache: PlayerCache,
    private val network: NetworkDetails,
    clock: Clock,
    val systemStatus: SystemStatus,
    threadFactory: ThreadFactory,
    private val playerFactory: PlayerFactory,
) : VideoTest(context, networkStateMonitor, connectionChecker, clock, threadFactory) {
    /**
     * Told of the player each time setUpPlayer builds one; the player passed to it may be null.
     */
    var playerCreatedListener: PlayerCreatedListener? = null
    private var source: ExoPlayerVideoPlayerSource? = null

    override fun preparePlayer() {
        setNetworkType(network.networkType())
        // The source gets callbackDispatcher, so its callbacks arrive on the test's thread.
        source = playerFactory.create(context, callbackDispatcher).also { it.stateListener = this }
    }

    override fun setUpPlayer() {
        // If preparePlayer has not run, or releasePlayer has already run, there is no source and
        // nothing is set up.
        val source = source ?: return
        // A missing resourceUrl becomes an empty URL; testLength is the duration handed to the
        // media source.
        source.initializePlayer(MediaSourceConfig(resourceUrl.orEmpty(), testLength))
        playerCreatedListener?.onPlayerCreated(source.player)
    }

    override fun startPlayback(resource: VideoResource) {
        callbackDispatcher.post {
            // If the source was released or no player exists, the post does nothing and no event
            // is logged.
            val source = source ?: return@post
            val player = source.player ?: return@post
            source.mediaSource?.let { player.setMediaSource(it) }
            player.prepare()
            player.playWhenReady = true
            logEvent("PLAYBACK_REQUESTED", resource.url)
        }
    }

    override fun onReady() {
        // The base class records timing and playing state first; the format fields below only add
        // detail.
        super.onReady()
        source?.player?.let { player ->
            player.videoFormat?.let { format ->
                measurement.videoFormat = format.sampleMimeType
                measurement.videoWidth = format.width
                measurement.videoHeight = format.height
                // For a 1920 by 1080 video this gives "1920x1080".
                measurement.videoResolution = "${format.width}x${format.height}"
                // Format.NO_VALUE marks an unknown bitrate, which leaves bitrateInfo unset.
                if (format.bitrate != Format.NO_VALUE) measurement.bitrateInfo = "${format.bitrate}"
            }
            player.audioFormat?.let { measurement.audioFormat = it.sampleMimeType }
            // An unknown duration is not positive, so videoDuration keeps its -1 default.
            if (player.duration > 0) measurement.videoDuration = player.duration
        }
    }

    override fun releasePlayer() {
        val source = source ?: return
        // Clearing the field first makes a second call return at once.
        this.source = null
        // The captured source is stopped on the test's thread, after any player work already
        // posted there.
        callbackDispatcher.post { source.stop() }
    }
}
