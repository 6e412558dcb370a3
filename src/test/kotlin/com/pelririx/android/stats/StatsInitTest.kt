package com.pelririx.android.stats

import androidx.work.WorkManager
import com.pelririx.android.billing.PelririxBillingStats
import com.pelririx.android.stats.StatsTestSupport.firebaseNames
import com.pelririx.android.stats.StatsTestSupport.freshSdk
import com.pelririx.android.stats.StatsTestSupport.listen
import com.pelririx.android.stats.StatsTestSupport.waitFor
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stats.tasks.SdkState
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class StatsInitTest {

    @Test
    fun initialiseStartsTheSdkSchedulesWorkersAndForwardsEarlyEventsInOrder() {
        val context = freshSdk()
        // The app's start already asked for a config in this process; the SDK starts here as on a
        // fresh install.
        StatsUtils.prefs(context).sharedPreferences.edit().clear().commit()
        PelririxBillingStats.isInitialized = false
        PelririxBillingStats.initialise(context)
        assertEquals(SdkState.INITIALISED, PelririxStats.sdkState)
        // The store is not on this machine: the referrer lookup reports it before any callback exists.
        waitFor("config requested") { StatsUtils.prefs(context).sharedPreferences.contains("first_config_requested") }
        listen()
        PelririxStats.sendFirebaseEvent("app_event")
        // The app's own start may still report its request's failure meanwhile, so only the order
        // of this start's events is checked.
        val names = firebaseNames()
        val order = listOf(names.indexOfFirst { it.startsWith("event_referral_") }, names.indexOf("first_config_requested"), names.indexOf("app_event"))
        assertTrue(names.toString(), order.none { it < 0 } && order == order.sorted())
        val workManager = WorkManager.getInstance(context)
        listOf("pelririx_config_dispatch", "pelririx_stats_dispatch", "pelririx_billing_poll").forEach {
            assertEquals(it, 1, workManager.getWorkInfosForUniqueWork(it).get().size)
        }
    }

    @Test
    fun retentionEventsFireOnceForTheDaysPassedSinceInstall() {
        val context = freshSdk()
        PelririxStats.appContext = context
        StatsUtils.prefs(context).sharedPreferences.edit()
            .putLong("installed_timestamp_seconds", System.currentTimeMillis() - TimeUnit.DAYS.toMillis(15)).commit()
        listen()
        listen()
        assertEquals(listOf("av_stats_retention_7", "av_stats_retention_14"), firebaseNames().filter { it.contains("retention") })
    }
}
