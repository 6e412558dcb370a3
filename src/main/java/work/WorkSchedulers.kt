/*
 * Enqueues two unique periodic WorkManager jobs, config every 12 hours and stats every hour, and
 * both run only with a network connection.
 */
package work

import android.content.Context
import androidx.work.Constraints
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.NetworkType
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import com.pelririx.android.stats.workers.ConfigDispatchWorker
import com.pelririx.android.stats.workers.StatsDispatchWorker
import java.util.concurrent.TimeUnit

/**
 * Both requests share this constraint: the work runs only while the device is connected to some
 * network.
 */
private val online = Constraints.Builder().setRequiredNetworkType(NetworkType.CONNECTED).build()

/** Asks the server for its config twice a day. */
object ConfigWorkScheduler {
    fun schedule(context: Context) {
        WorkManager.getInstance(context).enqueueUniquePeriodicWork(
            "pelririx_config_dispatch",
            ExistingPeriodicWorkPolicy.KEEP,
            PeriodicWorkRequestBuilder<ConfigDispatchWorker>(12, TimeUnit.HOURS).setConstraints(online).build()
        )
    }
}

/** Uploads the stored events every hour. */
object StatsWorkScheduler {
    fun schedule(context: Context) {
        WorkManager.getInstance(context).enqueueUniquePeriodicWork(
            "pelririx_stats_dispatch",
            ExistingPeriodicWorkPolicy.KEEP,
            PeriodicWorkRequestBuilder<StatsDispatchWorker>(1, TimeUnit.HOURS).setConstraints(online).build()
        )
    }
}
