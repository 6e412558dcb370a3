/*
 * Runs one video playback measurement as a job. start picks a weighted config item and builds an
 * ExoPlayerVideoTest with resource getters chosen by provider and playback type. It then resolves
 * the video resource and either records an immediate test error or wires up progress, timeout,
 * connectivity, network-state and traffic-stats machinery and starts playback. The calling thread
 * then blocks on finishLatch until the listener's onVideoFinished stores a VideoTestResult or stop
 * counts the latch down. reportResult turns the stored result into a final results object, saves
 * ip and host and hands it to jobListener, and finishReported lets that happen at most once,
 * whether start or stop calls it first.
 */
package com.welnevo

import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import com.google.android.exoplayer2.ExoPlayer
import java.io.IOException
import java.util.Locale
import java.util.Random
import java.util.concurrent.CountDownLatch
import java.util.concurrent.atomic.AtomicBoolean
import org.json.JSONException

/**
 * Constructor values are used in three places: most go straight into the ExoPlayerVideoTest built
 * in start, sessionStore, ipInfo and ad feed the remote resource getter and parser, and eventSink,
 * featureFlags, deviceInfo and adConfig are read again in reportResult; qualifier is only passed
 * to BaseJob.
 */
class VideoJob(
    val dependencies: VideoTestDependencies,
    val configHelper: VideoResultMapper,
    val clock: Clock,
    val eventSink: VideoHostStore,
    qualifier: BaseJobParams,
    val httpClient: PlayerHttpClient,
    val connectionMonitor: ConnectionMonitor,
    val adConfig: ExoPlayerLibraryInfo,
    val prefs: PlayerPreferences,
    val cache: PlayerCache,
    val network: NetworkDetails,
    val sessionStore: SessionStore,
    val ad: RemoteParserDependencies?,
    val ipInfo: IpInfoProvider,
    val featureFlags: ModuleAvailability,
    val deviceInfo: ModuleVersions,
) : BaseJob(qualifier), VideoTest.PlayerCreatedListener {

    /**
     * Assigned in start before playback begins; stop and reportResult reach the running test
     * through it, and while it is still null their safe calls skip the test entirely.
     */
    var testRun: VideoTestRun? = null

    /**
     * Stays null until onVideoFinished runs; reportResult treats a null value as a failed run and
     * reports an error instead of a result.
     */
    var result: VideoTestResult? = null

    /**
     * Receives callbacks from the running test. Only the finish, error and position callbacks
     * change job state, and the rest only log.
     */
    val listener: VideoTestListener = object : VideoTestListener() {

        override fun onPlayerReady() {
            Logger.debug("VideoJob", "onPlayerReady")
        }

        // Copies every measurement field into a fresh VideoTestResult, so the job keeps its own
        // result object rather than the measurement itself.
        override fun onVideoFinished(measurement: VideoTestMeasurement) {
            val params = VideoTestResult()
            with(params) {
                testDuration = measurement.testDuration
                timeToFirstFrame = measurement.timeToFirstFrame
                initialisationTime = measurement.initialisationTime
                videoResolution = measurement.videoResolution
                videoFormat = measurement.videoFormat
                events = measurement.events
                isTimedOut = measurement.isTimedOut
                playingDuration = measurement.playingDuration
                bufferingDuration = measurement.bufferingDuration
                videoDuration = measurement.videoDuration
                seekingDuration = measurement.seekingDuration
                resourceUrl = measurement.resourceUrl
                platformName = measurement.platformName
                networkType = measurement.networkType
                host = measurement.host
                ip = measurement.ip
                bytesReceived = measurement.bytesReceived
                bytesSent = measurement.bytesSent
                bitrateInfo = measurement.bitrateInfo
                bufferingCount = measurement.bufferingCount
                seekCount = measurement.seekCount
                audioFormat = measurement.audioFormat
                videoWidth = measurement.videoWidth
                videoHeight = measurement.videoHeight
                errorCode = measurement.errorCode
                usedRemoteResolver = measurement.usedRemoteResolver
                // Playback stats are optional; when they are null the stall and frame fields keep
                // whatever defaults VideoTestResult gives them.
                measurement.playbackStats?.let { stats ->
                    averageStallTime = stats.averageStallTime
                    stallRatio = stats.stallRatio
                    totalStallTime = stats.totalStallTime
                    stallCount = stats.stallCount
                    droppedFrames = stats.droppedFrames
                    renderedFrames = stats.renderedFrames
                }
                playerState = measurement.playerState
                resourceLoadTime = measurement.resourceLoadTime
                isAdaptive = measurement.isAdaptive
                requestedQuality = measurement.requestedQuality
            }
            // The result is stored before the latch is counted down, and CountDownLatch makes
            // writes made before countDown visible to the thread returning from await, so start's
            // reportResult sees this value.
            result = params
            Logger.debug("VideoJob", "onVideoFinished")
            Logger.verbose("VideoJob", "result: $result")
            // Releases start from its wait; a second count-down, for example from stop, has no
            // effect once the count is zero.
            finishLatch.countDown()
        }

        // Only records the message and does not finish the test or open the latch; fail later
        // sends whatever lastError holds through jobListener.onError.
        override fun onVideoError(error: String) {
            Logger.error("VideoJob", "onVideoError: $error")
            lastError = error
        }

        override fun onVideoCurrentPositionUpdate(position: Long) {
            Logger.debug("VideoJob", "onVideoCurrentPositionUpdate: $position")
            // With progress reporting off, position updates are only logged.
            if (!reportProgress) return
            // Each progress event carries the playback position and the configured test length,
            // which falls back to 0 while testRun is still unset.
            jobListener?.onProgress(
                jobTypeName, VideoJobResults.Progress(
                    jobId(), taskId, runBy(), JobType.VIDEO.name, dataEndpoint, System.currentTimeMillis(),
                    position, testRun?.testLength ?: 0L
                )
            )
        }

        override fun onVideoStarted() {
            Logger.debug("VideoJob", "onVideoStarted")
        }

        override fun onCustomEvent(customEvent: VideoCustomEvent) {
            Logger.debug("VideoJob", "onCustomEvent: $customEvent")
        }

        override fun onVideoStopBuffering() {
            Logger.debug("VideoJob", "onVideoStopBuffering")
        }

        override fun onPlayerPreparing() {
            Logger.debug("VideoJob", "onPlayerPreparing")
        }

        override fun onVideoGettingInformation() {
            Logger.debug("VideoJob", "onVideoGettingInformation")
        }

        override fun onIntentionalInterrupt() {
            Logger.debug("VideoJob", "onIntentionalInterrupt")
        }

        override fun onVideoStartBuffering() {
            Logger.debug("VideoJob", "onVideoStartBuffering")
        }
    }

    /**
     * Holds a count of one; start blocks on it, and onVideoFinished or stop, whichever comes
     * first, releases it.
     */
    val finishLatch = CountDownLatch(1)

    /**
     * Set by start just before it blocks; stop reads it to decide whether to report itself or
     * leave reporting to start once the latch opens. Volatile makes the write visible to a stop
     * call on another thread.
     */
    @Volatile
    private var awaitingFinish = false

    /**
     * A compareAndSet gate that lets only the first reportResult call do anything, even if start
     * and stop both call it.
     */
    private val finishReported = AtomicBoolean(false)

    /**
     * Keeps the default text when fail runs before any error callback, for example when no config
     * item matches the roll.
     */
    var lastError = "unknown"

    val jobTypeName = JobType.VIDEO.name

    override fun onPlayerCreated(player: ExoPlayer?) {
        Logger.debug("VideoJob", "onPlayerCreated() called with: player = $player")
        val isExoPlayerTest = testRun?.test is ExoPlayerVideoTest
    }

    override fun stop(jobRunUid: Long, name: String) {
        Logger.error("VideoJob", "[$name:$jobRunUid] Stop job")
        // The test is stopped before reporting, and the latch is counted down last, so a start
        // blocked on the latch resumes after the stop has been handled and reports itself.
        testRun?.test?.stop()
        // If start has not reached its wait, stop reports here. start will later pass the
        // already-opened latch, and its own reportResult call returns at the finishReported gate.
        if (!awaitingFinish) reportResult()
        super.stop(jobRunUid, name)
        finishLatch.countDown()
    }

    @Throws(IOException::class, InterruptedException::class, JSONException::class)
    override fun start(jobState: Long, jobRunBy: String, taskName: String, isInForegroundMode: Boolean) {
        // BaseJob's start runs first, before config() is read for the video settings.
        super.start(jobState, jobRunBy, taskName, isInForegroundMode)
        val videoTestConfig = config().testSettings.video

        // The monitor is handed to the test here, but it only gets its listener and is started
        // later, in the branch that actually plays.
        val networkStateMonitor = dependencies.networkStateMonitorFactory.create(dependencies.networkStateConfig)
        // The test is always built as an ExoPlayerVideoTest, so the safe cast further down in this
        // method always finds it and registers the player-created listener.
        val videoTest: VideoTest = ExoPlayerVideoTest(
            dependencies.context,
            networkStateMonitor,
            dependencies.connectionChecker,
            httpClient,
            connectionMonitor,
            adConfig,
            prefs,
            cache,
            network,
            clock,
            dependencies.systemStatus,
            dependencies.threadFactory,
            dependencies.playerFactory,
        )

        // Picks a config item by rolling 1..100 against the items' cumulative probabilities
        val videoConfigItems = videoTestConfig.videoConfigItems
        val roll = Random().nextInt(100) + 1
        var selectedIndex = -1
        var lowerBound = 0
        // Example: with probabilities 30, 50 and 20 and a roll of 45, item 0 covers 1..30 and
        // fails, lowerBound becomes 30, and item 1 covers 31..80 and is chosen. The first item
        // whose range contains the roll wins.
        for (index in videoConfigItems.indices) {
            val weight = videoConfigItems[index].probability
            if (roll > lowerBound && roll <= weight + lowerBound) {
                selectedIndex = index
                break
            }
            lowerBound += weight
        }
        // No match happens for an empty list or when the probabilities sum below the roll, e.g. 30
        // and 50 with a roll of 95. fail then reports the error and start returns without waiting
        // on the latch or calling reportResult.
        if (selectedIndex == -1) {
            fail(jobState, jobRunBy)
            return
        }
        val videoConfigItem = videoConfigItems[selectedIndex]

        val testLength = videoTestConfig.testLength
        val source = videoConfigItem.source
        val playbackType = videoConfigItem.playbackType
        val quality = videoConfigItem.quality
        val ignoreScreenResolutionProbability = videoConfigItem.ignoreScreenResolutionProbability
        // Combines the chosen item's own fields with the settings shared by all items; the item's
        // probability is carried along into the test config.
        val testConfig = VideoTestConfig(
            videoConfigItem.probability,
            videoConfigItem.provider,
            source,
            playbackType,
            videoTestConfig.testLength,
            videoTestConfig.globalTimeout,
            videoTestConfig.initialisationTimeout,
            videoTestConfig.bufferingTimeout,
            videoTestConfig.seekingTimeout,
            videoTestConfig.videoInfoRequestTimeout,
            videoTestConfig.collectTrafficStats,
            videoTestConfig.youtubeParserVersion,
            quality,
            ignoreScreenResolutionProbability,
        )

        // Uppercasing with Locale.US keeps the key matching independent of the device locale. The
        // checks are substring tests taken in order, so a provider string containing two keys gets
        // the earlier platform.
        val provider = videoConfigItem.provider.toUpperCase(Locale.US)
        val videoPlatform = when {
            provider.contains(VideoPlatform.YOUTUBE.key) -> VideoPlatform.YOUTUBE
            provider.contains(VideoPlatform.FACEBOOK.key) -> VideoPlatform.FACEBOOK
            provider.contains(VideoPlatform.NETFLIX.key) -> VideoPlatform.NETFLIX
            provider.contains(VideoPlatform.CLOUDFRONT.key) -> VideoPlatform.CLOUDFRONT
            provider.contains(VideoPlatform.CLOUDFLARE.key) -> VideoPlatform.CLOUDFLARE
            provider.contains(VideoPlatform.GOOGLECLOUD.key) -> VideoPlatform.GOOGLECLOUD
            provider.contains(VideoPlatform.AKAMAI.key) -> VideoPlatform.AKAMAI
            provider.contains(VideoPlatform.TWITCH.key) -> VideoPlatform.TWITCH
            else -> VideoPlatform.UNKNOWN
        }

        // Only these three platforms get a format. For the rest the format is later replaced by an
        // empty string, so both getters are skipped and the raw source becomes the resource.
        val urlFormat: String? = when (videoPlatform) {
            VideoPlatform.YOUTUBE -> videoTestConfig.youtubeUrlFormat
            VideoPlatform.FACEBOOK -> "https://www.facebook.com/facebook/videos/%s"
            VideoPlatform.TWITCH -> "%s"
            else -> null
        }

        val getterFactory = dependencies.videoResourceGetterFactory
        val videoResourceGetter: VideoResourceGetter? = when (videoPlatform) {
            VideoPlatform.YOUTUBE -> {
                val parserVersion = videoTestConfig.youtubeParserVersion
                Logger.debug(
                    "VideoResourceGetterFactory",
                    "getYoutubeParser() called with: youtubeParserVersion = [$parserVersion]"
                )
                // The decoder-script parser is used only for parser version 4; every other
                // version, including 5, gets the plain YoutubeParser.
                val youtubeParser: YoutubeParser = if (parserVersion != 4) {
                    YoutubeParser()
                } else {
                    YoutubeParserV4(videoTestConfig.youtubeDecoderScript)
                }
                // The same parser version picks the getter: 4 and 5 get their own classes, and any
                // other value gets the base YoutubeResourceGetter.
                when (videoTestConfig.youtubeParserVersion) {
                    4 -> YoutubeResourceGetterV4(
                        getterFactory.connectionChecker,
                        getterFactory.httpRequester,
                        playbackType,
                        quality,
                        youtubeParser,
                        YoutubeRequestConfig(videoTestConfig.youtubeRequestConfig),
                        videoTestConfig.youtubeRequestPath,
                        getterFactory.errorReporter,
                    )
                    5 -> YoutubeResourceGetterV5(
                        getterFactory.connectionChecker,
                        getterFactory.httpRequester,
                        playbackType,
                        quality,
                        youtubeParser,
                        videoTestConfig.youtubeParserConfig,
                        getterFactory.errorReporter,
                    )
                    else -> YoutubeResourceGetter(
                        getterFactory.connectionChecker,
                        getterFactory.httpRequester,
                        playbackType,
                        quality,
                        youtubeParser,
                        getterFactory.errorReporter,
                    )
                }
            }
            VideoPlatform.FACEBOOK -> FacebookResourceGetter(
                getterFactory.connectionChecker,
                getterFactory.httpRequester,
                playbackType,
                getterFactory.errorReporter,
            )
            else -> null
        }

        // Bundles platform, playback type and source; its platform and playbackType fields drive
        // the parser and remote getter choices below.
        val videoLicenseUrlGetter = RemoteResourceRequest(videoPlatform, playbackType, source)

        val remoteResourceUrl = videoTestConfig.remoteResourceUrl
        // Without ad no parser is built for any platform, and a remote getter may still be
        // created, with a null parser.
        val remoteResourceParser: RemoteResourceParser? = if (ad != null) {
            when (videoLicenseUrlGetter.platform) {
                VideoPlatform.FACEBOOK -> FacebookRemoteResourceParser(ad.sessionProvider, ad.jsonConverter)
                VideoPlatform.YOUTUBE -> YoutubeRemoteResourceParser()
                VideoPlatform.TWITCH -> TwitchRemoteResourceParser()
                else -> null
            }
        } else {
            null
        }

        // Only adaptive or live playback is resolved through the remote resource getter
        val remoteResourceGetter: RemoteResourceGetter? = when (videoLicenseUrlGetter.platform) {
            VideoPlatform.YOUTUBE, VideoPlatform.FACEBOOK, VideoPlatform.TWITCH -> {
                // The checks are case-sensitive substring tests on the playback type, so any value
                // containing ADAPTIVE or LIVE qualifies.
                if (!videoLicenseUrlGetter.playbackType.contains("ADAPTIVE") &&
                    !videoLicenseUrlGetter.playbackType.contains("LIVE")
                ) {
                    null
                } else {
                    RemoteResourceGetter(
                        getterFactory.connectionChecker,
                        getterFactory.httpRequester,
                        sessionStore,
                        videoLicenseUrlGetter,
                        remoteResourceUrl,
                        remoteResourceParser,
                        ipInfo,
                        getterFactory.errorReporter,
                    )
                }
            }
            else -> null
        }

        Logger.debug("TestFactory", "videoConfigItem: $videoConfigItem")
        Logger.debug("TestFactory", "videoTestConfig: $testConfig")
        Logger.debug("TestFactory", "videoPlatform: $videoPlatform")
        Logger.debug("TestFactory", "urlFormat: $urlFormat")
        Logger.debug("TestFactory", "videoResourceGetter: ${videoResourceGetter?.javaClass?.simpleName}")
        Logger.debug(
            "TestFactory",
            "remoteResourceGetter: ${remoteResourceGetter?.let { RemoteResourceGetter::class.java.simpleName }}"
        )

        // The test is fully configured before it is wrapped in a VideoTestRun and before any
        // playback step reads these fields.
        videoTest.testLength = testLength
        videoTest.testConfig = testConfig
        videoTest.loadControlBuffers = intArrayOf(
            videoTestConfig.minBufferMs,
            videoTestConfig.maxBufferMs,
            videoTestConfig.bufferForPlaybackMs,
            videoTestConfig.bufferForPlaybackAfterRebufferMs,
        )
        var exoPlayerConfig = videoTestConfig.exoPlayerConfig
        val ignoreDeviceScreenResolution = exoPlayerConfig.ignoreDeviceScreenResolution
        // Only a probability from 0 to 100 overrides the configured flag: a 1..100 roll at or
        // under it sets true, so 0 always gives false, 100 always true, and 30 gives true for
        // rolls 1..30. Values outside the range keep the configured flag.
        if (ignoreScreenResolutionProbability >= 0 && ignoreScreenResolutionProbability <= 100) {
            val overrideValue = Random().nextInt(100) + 1 <= ignoreScreenResolutionProbability
            Logger.debug("TestFactory", "Override ignoreDeviceScreenResolution with $overrideValue")
            exoPlayerConfig = exoPlayerConfig.copy(ignoreDeviceScreenResolution = overrideValue)
        } else {
            Logger.debug("TestFactory", "IgnoreDeviceScreenResolution is $ignoreDeviceScreenResolution")
        }
        videoTest.exoPlayerConfig = exoPlayerConfig
        videoTest.platform = videoPlatform
        videoTest.playerApi = "EXO-PLAYER-API"

        val videoTestRun = VideoTestRun(
            videoTest, videoPlatform, source, urlFormat, videoResourceGetter, testLength, remoteResourceGetter
        )
        // Set before the listener wiring and playback so a stop arriving from here on can reach
        // and stop the test.
        this.testRun = videoTestRun
        Logger.debug("VideoJob", "initialisePlayerReadyListener ${videoTestRun.test}")
        val exoPlayerTest = this.testRun?.test as? ExoPlayerVideoTest
        if (exoPlayerTest != null) {
            exoPlayerTest.playerCreatedListener = this
        }

        val runnableTest = videoTestRun.test
        val runResourceGetter = videoTestRun.videoResourceGetter
        val runUrlFormat = videoTestRun.urlFormat ?: ""
        val runRemoteGetter = videoTestRun.remoteResourceGetter
        val runSource = videoTestRun.source
        val parserVersion = videoTestConfig.youtubeParserVersion
        val runPlatform = videoTestRun.platform
        // The remote getter is tried first, and only when it exists, the format is non-blank and
        // the platform and parser version use the remote resolver. Otherwise the platform getter
        // is tried, and otherwise the raw source is wrapped. A getter returning null yields
        // EmptyVideoResource, so the checks below always have a resource.
        val resource: VideoResource = if (runRemoteGetter != null && !runUrlFormat.isBlank() &&
            VideoTest.usesRemoteResolver(runPlatform, parserVersion)
        ) {
            runRemoteGetter.getResource(runSource, runUrlFormat) ?: EmptyVideoResource()
        } else if (runResourceGetter != null && !runUrlFormat.isBlank()) {
            runResourceGetter.getResource(runSource, runUrlFormat) ?: EmptyVideoResource()
        } else {
            VideoResource(videoTestRun.source)
        }

        // The listener is installed and isFinished cleared before any error or playback path, so
        // finish and error callbacks from either path reach this job.
        runnableTest.listener = listener
        runnableTest.isFinished.set(false)
        val streamType = runnableTest.getStreamType(resource)
        val libraryInfo = runnableTest.libraryInfo
        // Only DASH and HLS streams depend on extra player modules, checked by class name; every
        // other stream type passes.
        val libraryUnavailable = when (streamType) {
            StreamType.DASH -> !libraryInfo.isClassAvailable("com.google.android.exoplayer2.source.dash.DashMediaSource")
            StreamType.HLS -> !libraryInfo.isClassAvailable("com.google.android.exoplayer2.source.hls.HlsMediaSource")
            else -> false
        }
        // The checks run in order: missing library, invalid resource, then no connection. The
        // first that fails records an error code and finishes the test without preparing a player.
        if (streamType != null && libraryUnavailable) {
            runnableTest.onTestError(streamType.name + "_LIBRARY_UNAVAILABLE")
            runnableTest.finishTest()
        } else if (!resource.isValid()) {
            // An empty resource is reported with a separate code when the platform and parser
            // version resolve URLs remotely.
            if (VideoTest.usesRemoteResolver(runnableTest.platform, runnableTest.testConfig.youtubeParserVersion)) {
                runnableTest.onTestError("EMPTY_URL_RESOLVED_REMOTELY")
                runnableTest.finishTest()
            } else {
                runnableTest.onTestError("EMPTY_URL")
                runnableTest.finishTest()
            }
        } else if (!runnableTest.connectionChecker.isConnected()) {
            runnableTest.onTestError("NO_CONNECTION")
            runnableTest.finishTest()
        } else {
            val url = resource.url
            Logger.debug(
                "VideoTest",
                "setUpTest() called with: resource = [$url] From thread: ${Thread.currentThread().id}" +
                    " isMainThread [${Looper.myLooper() == Looper.getMainLooper()}]"
            )
            runnableTest.resourceUrl = url
            // uptimeMillis is monotonic and unaffected by wall-clock changes, so durations
            // measured from here are not skewed by clock adjustments.
            runnableTest.startTime = SystemClock.uptimeMillis()
            Logger.debug("VideoTest", "VideoTest started called with: url = [$url]")
            runnableTest.listener?.onPlayerPreparing()
            val progressThread = runnableTest.progressThread
            // A new progress thread is created only when none exists or the old one was
            // interrupted; priority 10 is Thread.MAX_PRIORITY.
            if (progressThread == null || progressThread.isInterrupted) {
                val newProgressThread = runnableTest.threadFactory.newThread(runnableTest.progressRunnable)
                runnableTest.progressThread = newProgressThread
                newProgressThread.priority = 10
                newProgressThread.name = "PROGRESS-UPDATER-THREAD"
                newProgressThread.start()
            }
            Logger.debug("VideoTest", "detectIpAndHost() called with: resource = [$url]")
            IpHostDetector().detect(url, IpHostDetectionCallback(runnableTest))
            runnableTest.logEvent("START_INITIALISATION", null)
            runnableTest.initialisationStartTime = SystemClock.uptimeMillis()
            runnableTest.preparePlayer()
            val globalTimeout = runnableTest.testConfig.globalTimeout
            // The global timeout is scheduled only when positive; the other timeouts are scheduled
            // whatever their configured value.
            if (globalTimeout > 0L) {
                runnableTest.globalTimeout = globalTimeout
                Handler(runnableTest.handlerThread.looper).post(GlobalTimeoutTask(runnableTest))
                runnableTest.scheduleTimeout("GLOBAL_TIMEOUT", globalTimeout.toInt())
            }
            runnableTest.initialisationTimeout = runnableTest.testConfig.initialisationTimeout
            runnableTest.scheduleTimeout("INITIALISATION_TIMEOUT", runnableTest.initialisationTimeout.toInt())
            runnableTest.bufferingTimeout = runnableTest.testConfig.bufferingTimeout
            runnableTest.scheduleTimeout("BUFFERING_TIMEOUT", runnableTest.bufferingTimeout.toInt())
            runnableTest.scheduleTimeout("SEEKING_TIMEOUT", runnableTest.testConfig.seekingTimeout.toInt())
            runnableTest.videoInfoRequestTimeout = runnableTest.testConfig.videoInfoRequestTimeout
            runnableTest.scheduleTimeout("VIDEO_INFO_REQUEST_TIMEOUT", runnableTest.videoInfoRequestTimeout.toInt())
            // Player setup is posted to the test's handler thread after all timeouts are
            // scheduled.
            Handler(runnableTest.handlerThread.looper).post(PlayerSetupTask(runnableTest))
            val connectivityWatcher = ConnectivityWatcher(
                runnableTest.connectionChecker,
                ConnectivityChangeListener(runnableTest, runnableTest.callbackDispatcher),
                runnableTest.threadFactory,
            )
            runnableTest.connectivityWatcher = connectivityWatcher
            // The connectivity watcher, network-state monitor and traffic-stats monitor all start
            // before startPlayback, so they observe the whole playback.
            connectivityWatcher.start()
            val networkStateListener = NetworkStateListener(runnableTest, runnableTest.callbackDispatcher)
            val testNetworkStateMonitor = runnableTest.networkStateMonitor
            testNetworkStateMonitor.listener = networkStateListener
            testNetworkStateMonitor.start(runnableTest.monitorParams)
            val threadFactory = runnableTest.threadFactory
            val trafficStatsMonitor = TrafficStatsMonitor(
                TrafficStatsReader(),
                TrafficStatsListener(runnableTest),
                threadFactory,
            )
            runnableTest.trafficStatsMonitor = trafficStatsMonitor
            val trafficStatsThread = trafficStatsMonitor.thread
            // Same reuse rule as the progress thread: a traffic-stats thread is started only when
            // none exists or it was interrupted.
            if (trafficStatsThread == null || trafficStatsThread.isInterrupted) {
                val newTrafficStatsThread = threadFactory.newThread(TrafficStatsTask(trafficStatsMonitor))
                trafficStatsMonitor.thread = newTrafficStatsThread
                newTrafficStatsThread.name = "TRAFFIC-STATS-THREAD"
                newTrafficStatsThread.start()
            }
            runnableTest.startPlayback(resource)
        }

        // Marking the wait before blocking tells a later stop to leave reporting to this method
        // once the latch opens.
        awaitingFinish = true
        finishLatch.await()
        // Task id and runner are filled in only after the wait, before reportResult reads taskId.
        taskId = jobState
        this.jobRunBy = jobRunBy
        jobStatus = 4
        reportResult()
    }

    override fun getJobType(): String = jobTypeName

    /**
     * Reports lastError through jobListener and records task and status; it neither opens the
     * latch nor sets finishReported.
     */
    fun fail(jobState: Long, taskName: String) {
        jobListener?.onError(jobTypeName, lastError)
        taskId = jobState
        jobRunBy = taskName
        jobStatus = 5
    }

    fun reportResult() {
        // Only the first caller gets past this point; later calls from start or stop return at
        // once.
        if (!finishReported.compareAndSet(false, true)) return
        // Detaching the listener stops late callbacks from the test from replacing result or
        // sending further progress.
        testRun?.test?.listener = null
        val result = this.result
        // A stop that arrives before onVideoFinished reaches this branch, so the job ends through
        // fail instead of sending a result.
        if (result == null) {
            Logger.error("VideoJob", "Video result on finish is null")
            fail(taskId, runBy())
            return
        }

        // Average and total stall time are multiplied by 1000, e.g. 0.25 becomes 250.0, while
        // stallRatio is sent unscaled. Player module version, DASH and HLS availability and their
        // versions come from the injected module helpers, not from the measurement.
        val data = VideoJobResults.Final(
            jobId(), taskId, runBy(), jobTypeName, dataEndpoint, System.currentTimeMillis(),
            result.timeToFirstFrame, result.initialisationTime, result.bufferingDuration, result.playingDuration,
            result.seekingDuration, result.videoDuration, result.videoResolution, result.videoFormat,
            result.resourceUrl, result.networkType, result.platformName, result.testDuration, result.isTimedOut,
            result.requestedQuality, result.isAdaptive, result.ip, result.host, result.bytesReceived,
            result.bytesSent, result.bitrateInfo, result.seekCount, result.bufferingCount, result.audioFormat,
            result.videoWidth, result.videoHeight, result.averageStallTime * 1000.0, result.stallRatio,
            1000.0 * result.totalStallTime, result.stallCount, result.droppedFrames, result.renderedFrames,
            result.events, result.playerState, result.resourceLoadTime, result.errorCode,
            deviceInfo.versionOf(ExoPlayerModule.EXOPLAYER),
            featureFlags.isAvailable(ExoPlayerModule.EXOPLAYER_DASH),
            adConfig.dashVersion(),
            featureFlags.isAvailable(ExoPlayerModule.EXOPLAYER_HLS),
            adConfig.hlsVersion(),
            result.usedRemoteResolver,
        )

        // Ip and host are saved under taskId before the final result is handed to jobListener.
        eventSink.saveIp(taskId, result.ip)
        eventSink.saveHost(taskId, result.host)
        jobListener?.onResult(jobTypeName, data)
    }
}
