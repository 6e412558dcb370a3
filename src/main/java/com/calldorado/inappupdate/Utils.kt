/*
 * Helpers for class lookup, the app's version code and local-time calculations used for
 * scheduling.
 */
package com.calldorado.inappupdate

import android.content.Context
import android.os.Build
import java.util.Calendar
import kotlin.math.ceil
import org.joda.time.DateTime
import org.joda.time.Duration

fun loadClassOrNull(context: Context, target: String) : Class<*>?{
    return try {
        // Any Exception, such as ClassNotFoundException, yields null.
        context.classLoader.loadClass(target)
    } catch (e: Exception){
        null
    }
}

val Context.versionCode: Long
    get() {
        // API 28 and up read the full long version code; older versions widen the int field.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            packageManager.getPackageInfo(packageName, 0).longVersionCode
        } else {
            packageManager.getPackageInfo(packageName, 0).versionCode.toLong()
        }
    }

internal fun isSunday(): Boolean {
    return Calendar.getInstance().get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY
}

internal fun isSameDay(timestamp: Long): Boolean {
    val calendarLastDisplayed = Calendar.getInstance()
    calendarLastDisplayed.timeInMillis = timestamp

    val currentDay = Calendar.getInstance().get(Calendar.DAY_OF_YEAR)
    val calendarCurrentDay = calendarLastDisplayed.get(Calendar.DAY_OF_YEAR)

    // Compares day of year and year in the default time zone, so 1 January of two different years
    // is not the same day.
    return currentDay == calendarCurrentDay &&
        Calendar.getInstance().get(Calendar.YEAR) == calendarLastDisplayed.get(Calendar.YEAR)
}

internal fun minutesUntilHour(hour24Format: Int): Long {
    var target = Duration(
        DateTime.now(),
        DateTime.now().withTimeAtStartOfDay().plusDays(1).withHourOfDay(hour24Format)
    ).standardSeconds

    // The default target is tomorrow at that hour; today is used only if the current hour is
    // earlier, so calling at 09:xx for hour 9 targets tomorrow.
    if (DateTime.now().hourOfDay < hour24Format) {
        target = Duration(
            DateTime.now(),
            DateTime.now().withTimeAtStartOfDay().withHourOfDay(hour24Format)
        ).standardSeconds
    }

    // Rounds seconds up to whole minutes: 30 s left gives 1 minute, and 14:30 with hour 9 gives
    // 66_600 s, which is 1110 minutes.
    return ceil(target.toDouble() / 60 ).toLong()
}
