/*
 * WorkManager worker that sends the SDK's config request, then starts fetching the install
 * referrer and the advertising ID if either is not yet stored in shared preferences. A failed
 * config request is logged and does not stop the rest of the work, and the worker reports success
 * in every case. Each fetch gets a companion callback that logs the received value and sends a
 * Firebase event showing that it came from the scheduled config run.
 */
package com.pelririx.android.stats.workers

import android.content.Context
import androidx.annotation.VisibleForTesting
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import com.pelririx.android.stats.PelririxStats
import com.pelririx.android.stats.StatsUtils
import com.pelririx.android.stats.events.FirebaseStatBroadcast
import com.pelririx.android.stats.logging.logd
import com.pelririx.android.stats.logging.loge
import referrer.InstallReferrerFetcher

class ConfigDispatchWorker(private val appContext: Context, workerParams: WorkerParameters) :
    CoroutineWorker(appContext, workerParams) {

    override suspend fun doWork(): Result {
        // The result is fixed as success up front, so a failed request is never reported to
        // WorkManager as a failure.
        val result = Result.success()
        logd { configRequestMessage() }

        try {
            StatsUtils.sendConfigRequest(appContext)
        } catch (e: Exception) {
            loge(e) { errorMessage(e) }
        }

        val referralValue = StatsUtils.prefs(appContext).sharedPreferences.getString(
            "install_referer", null
        )
        // A null or blank stored referrer both start a new fetch.
        if (referralValue.isNullOrBlank()) {
            InstallReferrerFetcher().fetchReferrer(appContext, ::onReferralFetched)
        }

        val advertisementId = StatsUtils.prefs(appContext).sharedPreferences.getString(
            "advertising_id", null
        )
        if (advertisementId.isNullOrBlank()) {
            StatsUtils.getAdvertiserId(appContext, ::onAdvertisementIdFetched)
        }
        return result
    }

    companion object {
        /**
         * Receives the referrer, which may be null; it only logs it and sends an event, and stores
         * nothing.
         */
        private fun onReferralFetched(referral: String?) {
            logd { referralMessage(referral) }
            PelririxStats.sendFirebaseEvent(FirebaseStatBroadcast.EVENT_REFERRAL_FROM_SCHEDULED_CONFIG)
        }

        private fun onAdvertisementIdFetched(advId: String?) {
            logd { advertisementIdMessage(advId) }
            PelririxStats.sendFirebaseEvent(FirebaseStatBroadcast.EVENT_AVDID_FROM_SCHEDULED_CONFIG)
        }

        const val DEFAULT_VALUE = 0

        @VisibleForTesting
        fun referralMessage(referral: String?) = "doWork: fetching referral from scheduled config. Referral=$referral"

        @VisibleForTesting
        fun advertisementIdMessage(advId: String?) = "doWork: fetching advertisement id from scheduled config. Advid=$advId"

        /**
         * Falls back to fixed text when the exception has no message, so loge always gets a
         * non-null string.
         */
        @VisibleForTesting
        fun errorMessage(e: Exception) = e.message ?: "ConfigDispatchWorker doWork: exception"

        @VisibleForTesting
        fun configRequestMessage() = "Doing Config request"
    }
}
