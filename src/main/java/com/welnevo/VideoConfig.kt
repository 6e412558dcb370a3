/*
 * Immutable settings for a video playback test. They cover millisecond buffer thresholds, the
 * overall and per-phase timeouts, the list of tests, the URL formats and regexes used to fetch and
 * parse video pages, and nested configuration objects.
 */
package com.welnevo

data class VideoConfig(
    val bufferForPlaybackAfterRebufferMs: Int,
    val bufferForPlaybackMs: Int,
    val maxBufferMs: Int,
    val minBufferMs: Int,
    val testLength: Long,
    val globalTimeoutMs: Long,
    val initialisationTimeoutMs: Long,
    val bufferingTimeoutMs: Long,
    val seekingTimeoutMs: Long,
    val tests: List<*>,
    val videoInfoRequestTimeoutMs: Long,
    val youtubeUrlFormat: String,
    val useExoplayerAnalyticsListener: Boolean,
    val youtubeParserVersion: Int,
    val innerTubeConfig: InnerTubeConfig,
    val youtubeConsentUrl: String,
    val youtubePlayerResponseRegex: String,
    val youtubeConsentFormParamsRegex: String,
    val adaptiveConfig: GeocodeListenerAdapter,
    val remoteUrlEndpoint: String
)
