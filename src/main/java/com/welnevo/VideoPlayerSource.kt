/*
 * Defines the player-source base class and the helpers it uses. VideoPlayerSource forwards player
 * events to its StateListener. It also runs a one-second polling timer on the given handler, which
 * calls stop once stopTimerDelayMs has passed since timerStartTime; finishVideo cancels that timer
 * before reporting the end. PlayerStateMapper and DeviceCapabilities translate ExoPlayer's state
 * numbers and library version.
 */
package com.welnevo

import android.os.Handler
import android.os.SystemClock
import com.google.android.exoplayer2.ExoPlayerLibraryInfo
import com.google.android.exoplayer2.Player
import java.util.concurrent.Executor

class SourceSettings

class Scheduler

class ExecutorProvider

class MediaSourceConfig(val url: String, val durationMs: Long)

enum class PlayerState { IDLE, BUFFERING, READY, ENDED, UNKNOWN }

/** Maps a player state index (1..5) to the ordinal of its [PlayerState]. */
object PlayerStateMapper {
    /**
     * ExoPlayer's states run from 1 (idle) to 4 (ended): index 3 gives READY's ordinal 2, while 0,
     * 5 or any other value outside the enum gives UNKNOWN's ordinal 4.
     */
    fun ordinalOf(index: Int) = (PlayerState.values().getOrNull(index - 1) ?: PlayerState.UNKNOWN).ordinal
}

/** Which ExoPlayer listener API the library on the class path offers. */
class DeviceCapabilities {
    /**
     * Both checks use the same bound, so they always agree.
     */
    fun usesLegacyEventListener() = ExoPlayerLibraryInfo.VERSION_INT < LISTENER_API_VERSION
    fun usesLegacyVideoListener() = ExoPlayerLibraryInfo.VERSION_INT < LISTENER_API_VERSION

    private companion object {
        const val LISTENER_API_VERSION = 2_014_000
    }
}

class TaskRunner {
    /** A listener that runs [onFirstFrame] when the player renders its first frame. */
    fun createVideoListener(onFirstFrame: () -> Unit): Any = object : Player.Listener {
        // Only this callback is overridden; the rest keep Player.Listener's empty defaults.
        override fun onRenderedFirstFrame() = onFirstFrame()
    }
}

/** A player that reports its states to [stateListener] and stops itself [stopTimerDelayMs] after the video starts. */
abstract class VideoPlayerSource<T>(
    val sourceSettings: SourceSettings,
    val scheduler: Scheduler,
    handler: Handler,
    val executorProvider: ExecutorProvider,
    val executor: Executor,
) {
    interface StateListener {
        fun onIdle()
        fun onBuffering()
        fun onReady()
        fun onError(error: Exception)
        fun onEvent(name: String)
        fun onVideoStarted()
        fun onFinished()
    }

    var stateListener: StateListener? = null
    /**
     * A delay of 0 makes the first timer run stop the player.
     */
    var stopTimerDelayMs = 0L
    /**
     * Must be taken from elapsedRealtime, the clock the timer compares against.
     */
    var timerStartTime = 0L
    val timerHandler = handler
    val timerRunnable: Runnable = object : Runnable {
        override fun run() {
            // The check runs once a second, so the stop can come up to about a second after the
            // delay has passed.
            if (SystemClock.elapsedRealtime() - timerStartTime >= stopTimerDelayMs) stop() else timerHandler.postDelayed(this, 1_000)
        }
    }

    abstract fun stop()

    fun reportEvent(name: String) {
        stateListener?.onEvent(name)
    }

    fun onVideoStarted() {
        stateListener?.onVideoStarted()
    }

    fun finishVideo() {
        // Removing the pending check first keeps the timer from calling stop after the finish is
        // reported.
        timerHandler.removeCallbacks(timerRunnable)
        stateListener?.onFinished()
    }
}
