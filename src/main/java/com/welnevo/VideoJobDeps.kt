/*
 * Builds and wires the pieces a scheduled video test needs and stores what the test reports.
 * VideoTask runs on the scheduler thread: it builds a one-item configuration from the stored video
 * source URL, assembles the dependencies into a VideoJob and starts it. VideoHostStore and
 * VideoResultStore write the address, host and final result into the key-value store by task id.
 * ModuleAvailability, ModuleVersions and ExoPlayerLibraryInfo report which ExoPlayer modules are
 * on the class path.
 */
package com.welnevo

import android.content.Context
import android.os.Handler
import android.os.SystemClock
import com.google.gson.Gson
import com.welnevo.sdk.data.video.ExoPlayerVideoPlayerSource
import java.util.concurrent.ThreadFactory

open class Clock {
    /**
     * Uptime leaves out deep sleep; the class is open, so a subclass can supply another time
     * source.
     */
    open fun uptimeMillis() = SystemClock.uptimeMillis()
}

class SystemStatus

class VideoResultMapper

class PlayerHttpClient

class ConnectionMonitor

class PlayerPreferences

class PlayerCache

/** Makes the player source of a test on the test's handler thread. */
class PlayerFactory {
    /**
     * The executor lambda runs each task on the calling thread, and handler carries the player's
     * callbacks.
     */
    fun create(context: Context, handler: Handler) = ExoPlayerVideoPlayerSource(
        context, SourceSettings(), Scheduler(), handler, ExecutorProvider(), { it.run() },
        TaskRunner(), DeviceCapabilities(),
    )
}

class VideoTestDependencies(
    val context: Context,
    val networkStateMonitorFactory: NetworkStateMonitor.Factory,
    val networkStateConfig: NetworkStateConfig,
    val connectionChecker: ConnectionChecker,
    val systemStatus: SystemStatus,
    val threadFactory: ThreadFactory,
    val playerFactory: PlayerFactory,
    val videoResourceGetterFactory: VideoResourceGetterFactory,
)

enum class ExoPlayerModule(val className: String) {
    EXOPLAYER("com.google.android.exoplayer2.ExoPlayer"),
    EXOPLAYER_DASH("com.google.android.exoplayer2.source.dash.DashMediaSource"),
    EXOPLAYER_HLS("com.google.android.exoplayer2.source.hls.HlsMediaSource"),
}

class ModuleAvailability {
    /**
     * A module counts as available when its class loads by name; ExoPlayerModule lists those
     * names.
     */
    fun isAvailable(module: ExoPlayerModule) = LibraryInfo().isClassAvailable(module.className)
}

/** ExoPlayer modules come in one version, the library's. */
class ModuleVersions(private val availability: ModuleAvailability) {
    fun versionOf(module: ExoPlayerModule): String? =
        if (availability.isAvailable(module)) com.google.android.exoplayer2.ExoPlayerLibraryInfo.VERSION else null
}

class ExoPlayerLibraryInfo(private val versions: ModuleVersions) {
    fun dashVersion() = versions.versionOf(ExoPlayerModule.EXOPLAYER_DASH)
    fun hlsVersion() = versions.versionOf(ExoPlayerModule.EXOPLAYER_HLS)
}

/** Keeps the address and host each video task played from. */
class VideoHostStore(private val store: KeyValueStore) {
    /**
     * A null ip or host stores nothing and returns null; keys look like "video_ip_7" for task 7.
     */
    fun saveIp(taskId: Long, ip: String?) = ip?.let { store.putString("video_ip_$taskId", it) }
    fun saveHost(taskId: Long, host: String?) = host?.let { store.putString("video_host_$taskId", it) }
}

/** Keeps each video task's final result (timings, error code, bytes, stalls) as JSON under its task id. */
class VideoResultStore(private val store: KeyValueStore) : JobListener {
    /**
     * Progress reports are dropped; only errors and final results are handled here.
     */
    override fun onProgress(jobType: String, progress: VideoJobResults.Progress) = Unit
    override fun onError(jobType: String, error: String) = Logger.error("VideoResultStore", "$jobType failed: $error")
    override fun onResult(jobType: String, result: VideoJobResults.Final) =
        store.putString("video_result_${result.taskId}", Gson().toJson(result))
}

/** One run of the video test on the SDK's settings (video URL a setting); ip and host are stored under the task id. */
class VideoTask(private val component: SdkComponent, private val jobListener: JobListener? = null) : Runnable {
    /**
     * Every dependency is built afresh on each run, so runs share only the component and the
     * listener.
     */
    override fun run() {
        val context = component.application()
        val checker = ConnectionChecker(context)
        val network = NetworkDetails(context)
        // Plain threads with default settings, used for the monitors and the job.
        val threadFactory = ThreadFactory { Thread(it) }
        val modules = ModuleAvailability()
        // One configuration item with probability 100 on the stored source URL, which is an empty
        // string when neither the preference nor the meta-data sets it.
        val settings = VideoTestSettings(listOf(VideoConfigItem(100, "CDN", component.sdkPreferences().videoSourceUrl)))
        val job = VideoJob(
            VideoTestDependencies(
                context, NetworkStateMonitor.Factory(network, threadFactory), NetworkStateConfig(1_000), checker,
                SystemStatus(), threadFactory, PlayerFactory(),
                VideoResourceGetterFactory(checker, HttpRequester(), ErrorReporter()),
            ),
            VideoResultMapper(), Clock(), VideoHostStore(component.keyValueStore()),
            BaseJobParams(System.currentTimeMillis(), SdkConfig(TestSettings(settings)), "", jobListener),
            PlayerHttpClient(), ConnectionMonitor(), ExoPlayerLibraryInfo(ModuleVersions(modules)), PlayerPreferences(),
            PlayerCache(), network, SessionStore(), null, IpInfoProvider(), modules, ModuleVersions(modules),
        )
        // The current wall-clock time is passed as the start time, along with the job's labels.
        job.start(System.currentTimeMillis(), "SDK", "VIDEO", false)
    }
}
