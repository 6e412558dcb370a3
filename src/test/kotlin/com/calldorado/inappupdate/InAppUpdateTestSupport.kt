/*
 * Shared fixtures for the in-app update tests. They render the remote rule JSON, restart the
 * package against a fake update manager, drain the main looper and steer which weekday the clock
 * reports. startInAppUpdate must run before anything reads the rules or the singletons, because it
 * both clears the static instances and installs the defaults those instances read.
 */
package com.calldorado.inappupdate

import android.app.Application
import android.content.Context
import android.os.Looper
import androidx.work.Configuration
import androidx.work.WorkManager
import com.calldorado.inappupdate.notification.NotificationManager
import com.calldorado.inappupdate.notification.WorkerScheduler
import com.google.android.play.core.appupdate.testing.FakeAppUpdateManager
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import org.robolectric.Shadows.shadowOf
import java.time.Duration
import java.util.Calendar
import java.util.SimpleTimeZone
import java.util.TimeZone

/** Remote rule JSON (key inapp_update) as the app's remote config serves it. */
internal fun rules(
    immediate: Boolean = false, immediateMin: Long = 0, immediateMax: Long = 0,
    flexible: Boolean = false, flexibleMin: Long = 0, flexibleMax: Long = 0, hours: Int = 24,
) = """{"enableImmediate":$immediate,"immediateMinVersion":$immediateMin,"immediateMaxVersion":$immediateMax,
    "enableFlexible":$flexible,"flexibleMinVersion":$flexibleMin,"flexibleMaxVersion":$flexibleMax,
    "flexibleDurationHours":$hours}"""

/**
 * Starts the package afresh for this test's application (its singletons outlive one test in
 * Robolectric's sandbox) with the app-update library's fake in place of Google Play.
 */
internal fun startInAppUpdate(app: Application, rulesJson: String): FakeAppUpdateManager {
    // Reflection sets each static singleton field to null, so the next getInstance or initialize
    // builds a fresh instance for this test's application.
    listOf(
        InAppUpdateManager::class.java to "INSTANCE",
        NotificationManager::class.java to "instance",
        WorkerScheduler::class.java to "instance",
    ).forEach { (type, name) -> type.getDeclaredField(name).apply { isAccessible = true }.set(null, null) }
    // The rules in these tests are written for an installed version 1.
    shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).longVersionCode = 1
    // The JSON becomes the remote config default for inapp_update, which is the value served when
    // no fetched value exists.
    FirebaseRemoteConfig.getInstance().setDefaultsAsync(mapOf("inapp_update" to rulesJson))
    // getInstance throws IllegalStateException while WorkManager is uninitialized. The first test
    // then initializes it with a default configuration, and later tests reuse that instance.
    try {
        WorkManager.getInstance(app)
    } catch (e: IllegalStateException) {
        WorkManager.initialize(app, Configuration.Builder().build())
    }
    // initialize receives the fake, so update checks and flows stay inside the test, and the fake
    // is returned so that tests can set what update is available.
    return FakeAppUpdateManager(app).also { InAppUpdateManager.initialize(app, it) }
}

/**
 * Advances the main looper by two seconds of fake time, running posted tasks and delayed tasks
 * that fall due within that span.
 */
internal fun idle() = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2))

/** Value of an event's once-per-version mark written by InAppUpdateLogHelper. */
internal fun loggedVersion(context: Context, event: String) =
    context.getSharedPreferences("IN_APP_UPDATE_PREFERENCES", Context.MODE_PRIVATE).getLong(event, 0)

/** Moves the default time zone so that the local day is [dayOfWeek] now. */
internal fun useWeekday(dayOfWeek: Int) {
    val utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"))
    // Counts the days forward from the UTC weekday to the wanted one, modulo 7. Example: going
    // from UTC Friday (6) to Monday (2) gives (2-6+7)%7 = 3, so the zone becomes UTC plus 72 hours
    // and the local day reads Monday.
    val days = (dayOfWeek - utc.get(Calendar.DAY_OF_WEEK) + 7) % 7
    TimeZone.setDefault(SimpleTimeZone(days * 86_400_000, "TEST"))
}
