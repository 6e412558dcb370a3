/*
 * Models the app's own settings and the settings pulled from the server, including the location
 * request parameters and the time of the next pull.
 */
package com.elnezo.cuebiqsdk.models.settings

import com.elnezo.cuebiqsdk.current
import java.util.Date

data class AppSettings(val appKey: String, val migrationVersion: Int)

/** How often the location receiver is woken up. */
data class CollectionReceiverParams(
    private val locationRequestIntervalInSeconds: Int,
    private val locationRequestFastestInSeconds: Int,
    private val locationRequestMaxWaitInSeconds: Int,
    private val locationRequestSmallestDisplacementInMeters: Float
) {
    fun getLocationRequestIntervalInSeconds() = locationRequestIntervalInSeconds
    fun getLocationRequestFastestInSeconds() = locationRequestFastestInSeconds
    fun getLocationRequestMaxWaitInSeconds() = locationRequestMaxWaitInSeconds
    fun getLocationRequestSmallestDisplacementInMeters() = locationRequestSmallestDisplacementInMeters
}

/** Settings pulled from the server; [eTag] lets the server answer "not modified". */
data class SDKSettings(
    val eTag: String?,
    val nextSettingsAPICallAt: Date,
    val collectionReceiverParams: CollectionReceiverParams,
    val maxBufferSize: Int,
    val meterThreshold: Int,
    val flushJobDeadlineInSeconds: Long
) {
    companion object {
        /**
         * Used until a pull succeeds. nextSettingsAPICallAt at Date(0) makes
         * isTimeToPullSDKSettings true on the first check. The receiver asks for a 300 s interval,
         * 60 s fastest, 900 s max wait and 50 m displacement.
         */
        val default = SDKSettings(
            eTag = null,
            nextSettingsAPICallAt = Date(0),
            collectionReceiverParams = CollectionReceiverParams(300, 60, 900, 50f),
            maxBufferSize = 100,
            meterThreshold = 50,
            flushJobDeadlineInSeconds = 60
        )
    }
}

/**
 * True when now is at or after nextSettingsAPICallAt.
 */
fun SDKSettings.isTimeToPullSDKSettings(): Boolean = !current.date().before(nextSettingsAPICallAt)

data class Settings(val appSettings: AppSettings, val sdkSettings: SDKSettings)
