/*
 * Reads the poll interval in hours from the stats prefs and enqueues a single unique periodic
 * BillingPollWorker.
 */
package sync

import android.content.Context
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import com.pelririx.android.billing.workers.BillingPollWorker
import com.pelririx.android.stats.StatsUtils
import java.util.concurrent.TimeUnit

/** Schedules the billing poll at the interval the stats config gives (8 hours by default). */
object BillingSync {
    fun sync(context: Context) {
        // ConfigResponseHandler writes this key; for example, a config value of 4 gives a 4-hour
        // period.
        val hours = StatsUtils.prefs(context).sharedPreferences.getInt("billig_poll_interval", 8).toLong()
        WorkManager.getInstance(context).enqueueUniquePeriodicWork(
            "pelririx_billing_poll",
            ExistingPeriodicWorkPolicy.UPDATE,
            PeriodicWorkRequestBuilder<BillingPollWorker>(hours, TimeUnit.HOURS).build()
        )
    }
}
