/*
 * Connects the install referrer client and reduces its setup result, or any failure, to a single
 * outcome. Every path goes through the local answer function, which fires the callback exactly
 * once. Success yields the referrer string, which is also saved to the SDK's prefs. Failures yield
 * null, and most send a named Firebase event first.
 */
package referrer

import android.content.Context
import android.os.DeadObjectException
import com.android.installreferrer.api.InstallReferrerClient
import com.android.installreferrer.api.InstallReferrerStateListener
import com.pelririx.android.stats.PelririxStats
import com.pelririx.android.stats.StatsUtils
import com.pelririx.android.stats.events.FirebaseStatBroadcast
import com.pelririx.android.stats.logging.loge

/** Reads the install referrer from the store once, saves it and hands it on (null when unknown). */
class InstallReferrerFetcher {

    fun fetchReferrer(context: Context, callback: (String?) -> Unit) {
        val client = InstallReferrerClient.newBuilder(context).build()
        // This guards against a second callback, for example when a disconnect arrives after the
        // OK branch has already answered.
        var answered = false
        fun answer(referrer: String?, event: String?) {
            if (answered) return
            answered = true
            event?.let { PelririxStats.sendFirebaseEvent(it) }
            if (referrer != null) {
                // The referrer is saved under "install_referer" only on success; a null answer
                // leaves any earlier value unchanged.
                StatsUtils.prefs(context).sharedPreferences.edit().putString("install_referer", referrer).apply()
            }
            callback(referrer)
        }
        try {
            client.startConnection(object : InstallReferrerStateListener {
                override fun onInstallReferrerSetupFinished(responseCode: Int) {
                    when (responseCode) {
                        // The finally block closes the connection whether reading the referrer
                        // succeeds or throws.
                        InstallReferrerClient.InstallReferrerResponse.OK -> try {
                            answer(client.installReferrer.installReferrer, null)
                        } catch (e: DeadObjectException) {
                            answer(null, FirebaseStatBroadcast.EVENT_REFERRAL_DEAD_OBJECT_CAUGHT)
                        } catch (e: Exception) {
                            loge(e) { e.message ?: "fetchReferrer: exception" }
                            answer(null, null)
                        } finally {
                            client.endConnection()
                        }
                        InstallReferrerClient.InstallReferrerResponse.FEATURE_NOT_SUPPORTED ->
                            answer(null, FirebaseStatBroadcast.EVENT_REFERRAL_FEATURE_NOT_SUPPORTED)
                        InstallReferrerClient.InstallReferrerResponse.SERVICE_UNAVAILABLE ->
                            answer(null, FirebaseStatBroadcast.EVENT_REFERRAL_SERVICE_UNAVAILABLE)
                        else -> answer(null, null)
                    }
                }

                override fun onInstallReferrerServiceDisconnected() {
                    answer(null, FirebaseStatBroadcast.EVENT_REFERRAL_DISCONNECTED)
                }
            })
        } catch (e: Exception) {
            loge(e) { e.message ?: "fetchReferrer: exception" }
            answer(null, null)
        }
    }
}
