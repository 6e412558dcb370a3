/*
 * Defines a video measurement job and its inputs and outputs. The configuration nests as
 * SdkConfig, then TestSettings, then VideoTestSettings, whose items each name a provider and
 * source with a probability. BaseJobParams hands the job its identity, configuration, data
 * endpoint and optional listener. BaseJob keeps the run state: start records the task and runner
 * and sets the status, and stop changes the status. The listener receives Progress snapshots
 * during a run and one Final record at the end, each tagged with the job type from getJobType.
 */
package com.welnevo

enum class JobType { VIDEO }

/** Receives a job's progress, errors and final results. */
interface JobListener {
    /**
     * The job type is passed as text, the value getJobType returns, not a JobType constant.
     */
    fun onProgress(jobType: String, progress: VideoJobResults.Progress)
    fun onError(jobType: String, error: String)
    fun onResult(jobType: String, result: VideoJobResults.Final)
}

/**
 * Off by default.
 */
data class ExoPlayerConfig(val ignoreDeviceScreenResolution: Boolean = false)

/**
 * Only probability, provider and source are required; every other field has a default.
 */
data class VideoConfigItem(
    val probability: Int,
    val provider: String,
    val source: String,
    val playbackType: String = "PROGRESSIVE",
    val quality: String = "",
    val ignoreScreenResolutionProbability: Int = -1,
)

/** The video test's settings; the SDK's defaults stand until a remote config replaces them. */
data class VideoTestSettings(
    val videoConfigItems: List<VideoConfigItem>,
    val testLength: Long = 10_000,
    val globalTimeout: Long = 30_000,
    val initialisationTimeout: Long = 10_000,
    val bufferingTimeout: Long = 10_000,
    val seekingTimeout: Long = 10_000,
    val videoInfoRequestTimeout: Long = 10_000,
    val collectTrafficStats: Boolean = true,
    val youtubeParserVersion: Int = 1,
    val youtubeUrlFormat: String = "https://www.youtube.com/watch?v=%s",
    val youtubeDecoderScript: String = "",
    val youtubeRequestConfig: String = "{}",
    val youtubeRequestPath: String = "",
    val youtubeParserConfig: String = "",
    val remoteResourceUrl: String = "",
    val minBufferMs: Int = 2_500,
    val maxBufferMs: Int = 10_000,
    val bufferForPlaybackMs: Int = 1_000,
    val bufferForPlaybackAfterRebufferMs: Int = 2_000,
    val exoPlayerConfig: ExoPlayerConfig = ExoPlayerConfig(),
)

/**
 * Wraps the video settings into the test settings.
 */
class TestSettings(val video: VideoTestSettings)

/**
 * Holds the test settings; config() returns it to the job.
 */
class SdkConfig(val testSettings: TestSettings)

/**
 * reportProgress defaults to false.
 */
class BaseJobParams(
    val jobId: Long,
    val config: SdkConfig,
    val dataEndpoint: String,
    val jobListener: JobListener?,
    val reportProgress: Boolean = false,
)

/** A measurement job: run state and the listener its results go to. */
abstract class BaseJob(private val params: BaseJobParams) {
    // Starts as the listener from the params but can be replaced or cleared later.
    var jobListener: JobListener? = params.jobListener
    // Stays -1 until start stores the value it is given.
    var taskId: Long = -1
    var jobRunBy: String = ""
    // The status is 0 when built, 1 after start and 3 after stop; this class sets no other value.
    var jobStatus: Int = 0
    // Both getters read the params each time, so they always match what the job was built with.
    val dataEndpoint: String get() = params.dataEndpoint
    val reportProgress: Boolean get() = params.reportProgress

    fun jobId() = params.jobId

    fun runBy() = jobRunBy

    fun config() = params.config

    abstract fun getJobType(): String

    // Subclasses that override this should call it, or taskId, jobRunBy and the status stay unset.
    // The jobState argument is what taskId receives.
    open fun start(jobState: Long, jobRunBy: String, taskName: String, isInForegroundMode: Boolean) {
        Logger.info("BaseJob", "[$taskName] start ${getJobType()} in foreground: $isInForegroundMode")
        taskId = jobState
        this.jobRunBy = jobRunBy
        jobStatus = 1
    }

    // Both arguments are ignored; only the status changes.
    open fun stop(jobRunUid: Long, name: String) {
        jobStatus = 3
    }
}

/**
 * Holds the records sent to the listener.
 */
object VideoJobResults {
    /**
     * position and testLength let a listener show how far a run has got.
     */
    data class Progress(
        val jobId: Long, val taskId: Long, val runBy: String, val jobType: String, val endpoint: String,
        val time: Long, val position: Long, val testLength: Long,
    )

    /**
     * One record per run. It holds the identity fields, the timings, stall and frame counts, the
     * format details and the byte counts, plus whether the run timed out.
     */
    data class Final(
        val jobId: Long, val taskId: Long, val runBy: String, val jobType: String, val endpoint: String, val time: Long,
        val timeToFirstFrame: Long, val initialisationTime: Long, val bufferingDuration: Long, val playingDuration: Long,
        val seekingDuration: Long, val videoDuration: Long, val videoResolution: String?, val videoFormat: String?,
        val resourceUrl: String?, val networkType: Int, val platformName: String?, val testDuration: Long,
        val isTimedOut: Boolean, val requestedQuality: String?, val isAdaptive: Boolean, val ip: String?,
        val host: String?, val bytesReceived: Long, val bytesSent: Long, val bitrateInfo: String?, val seekCount: Int,
        val bufferingCount: Int, val audioFormat: String?, val videoWidth: Int, val videoHeight: Int,
        val averageStallTime: Double, val stallRatio: Double, val totalStallTime: Double, val stallCount: Int,
        val droppedFrames: Int, val renderedFrames: Int, val events: String, val playerState: String?,
        val resourceLoadTime: Long, val errorCode: String?, val exoPlayerVersion: String?, val dashAvailable: Boolean,
        val dashVersion: String?, val hlsAvailable: Boolean, val hlsVersion: String?, val usedRemoteResolver: Boolean,
    )
}
