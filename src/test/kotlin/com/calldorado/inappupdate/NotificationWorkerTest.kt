/*
 * Exercises the daily flexible-update notification. Init enqueues the worker with a delay that
 * runs to 15:00. When it runs, the worker posts a notification only on a day other than Sunday and
 * only if the update was not shown too recently. The worker is built directly with inline
 * executors and its doWork is awaited, and each test's clock and time-zone changes are undone
 * afterwards.
 */
package com.calldorado.inappupdate

import android.Manifest
import android.app.Application
import androidx.test.core.app.ApplicationProvider
import androidx.work.Data
import androidx.work.ListenableWorker
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.WorkerFactory
import androidx.work.WorkerParameters
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import com.calldorado.inappupdate.notification.NotificationWorker
import kotlinx.coroutines.runBlocking
import org.joda.time.DateTime
import org.joda.time.DateTimeUtils
import org.joda.time.DateTimeZone
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.util.Calendar
import java.util.TimeZone
import java.util.UUID
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class NotificationWorkerTest {
    private val app = ApplicationProvider.getApplicationContext<Application>()
    /**
     * The Java and Joda zones are captured at construction so that restoreClock can undo
     * useWeekday and the fixed-clock overrides.
     */
    private val zone = TimeZone.getDefault()
    private val jodaZone = DateTimeZone.getDefault()

    @After
    fun restoreClock() {
        TimeZone.setDefault(zone)
        DateTimeUtils.setCurrentMillisSystem()
        DateTimeZone.setDefault(jodaZone)
    }

    private fun runWorker(): ListenableWorker.Result {
        // The parameters are built by hand with executors that run tasks inline. The progress and
        // foreground updaters throw, so a worker that calls either one fails the test.
        val params = WorkerParameters(
            UUID.randomUUID(), Data.EMPTY, emptyList(), WorkerParameters.RuntimeExtras(), 0, 0,
            { it.run() }, WorkManagerTaskExecutor { it.run() }, WorkerFactory.getDefaultWorkerFactory(),
            { _, _, _ -> error("no progress") }, { _, _, _ -> error("no foreground") }
        )
        // idle() lets anything the worker posted to the main looper run before the assertions.
        return runBlocking { NotificationWorker(app, params).doWork() }.also { idle() }
    }

    private fun postedNotifications() =
        shadowOf(app.getSystemService(android.app.NotificationManager::class.java)).allNotifications.size

    private fun updateOffered() {
        // Installed version 1 lies in the flexible window 1..1 and an update is available.
        // Granting the notification permission lets a notification be posted.
        startInAppUpdate(app, rules(flexible = true, flexibleMin = 1, flexibleMax = 1)).setUpdateAvailable(2)
        shadowOf(app).grantPermissions(Manifest.permission.POST_NOTIFICATIONS)
    }

    @Test
    fun initSchedulesTheDailyWorkerWhichNotifiesOfAnUpdate() {
        useWeekday(Calendar.MONDAY)
        updateOffered()
        // This is the unique work name that init schedules, and single() fails unless exactly one
        // entry exists.
        val work = WorkManager.getInstance(app).getWorkInfosForUniqueWork("notification_worker_tag_v2").get().single()
        assertEquals(WorkInfo.State.ENQUEUED, work.state)
        // The initial delay, in whole minutes, must equal the time left until 15:00 local time.
        assertEquals(minutesUntilHour(15), TimeUnit.MILLISECONDS.toMinutes(work.initialDelayMillis))

        assertEquals(ListenableWorker.Result.success(), runWorker())
        assertEquals(1, postedNotifications())
        // The notification event is marked with installed version 1.
        assertEquals(1L, loggedVersion(app, "flexible_update_notification"))
    }

    @Test
    fun workerSkipsSundaysAndDaysTheUpdateWasAlreadyShown() {
        // On a Sunday the worker still succeeds but posts nothing.
        useWeekday(Calendar.SUNDAY)
        updateOffered()
        assertEquals(ListenableWorker.Result.success(), runWorker())
        assertEquals(0, postedNotifications())

        useWeekday(Calendar.TUESDAY)
        // The update was shown just now, so Tuesday posts nothing either.
        InAppUpdatePreferences(app).setLastDisplayed(System.currentTimeMillis())
        assertEquals(ListenableWorker.Result.success(), runWorker())
        assertEquals(0, postedNotifications())

        // With the last display a month old, the notification goes through.
        InAppUpdatePreferences(app).setLastDisplayed(DateTime.now().minusMonths(1).millis)
        runWorker()
        assertEquals(1, postedNotifications())
    }

    @Test
    fun firstRunWaitsForThreeInTheAfternoon() {
        DateTimeZone.setDefault(DateTimeZone.UTC)
        // The clock is fixed at 12:00 UTC with the default zone set to UTC, leaving three hours,
        // or 180 minutes, until 15:00.
        DateTimeUtils.setCurrentMillisFixed(DateTime(2024, 5, 6, 12, 0, DateTimeZone.UTC).millis)
        assertEquals(180L, minutesUntilHour(15))
        // Past 15:00 the target moves to the next day: from 16:30 to 15:00 tomorrow is 22h30m,
        // which is 1350 minutes.
        DateTimeUtils.setCurrentMillisFixed(DateTime(2024, 5, 6, 16, 30, DateTimeZone.UTC).millis)
        assertEquals(22 * 60L + 30, minutesUntilHour(15))
    }
}
