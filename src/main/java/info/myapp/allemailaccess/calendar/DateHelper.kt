/*
 * Small date helpers over epoch milliseconds in the device's default time zone and locale:
 * formatting with SimpleDateFormat patterns, moving a Calendar to midnight, and day comparisons
 * built on that. The @JvmName functions expose the extension functions to Java under distinct
 * names.
 */
package info.myapp.allemailaccess.calendar

import android.content.Context
import android.text.format.DateFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * The device's clock setting for the calendar's view models.
 */
class DateHelper(private val context: Context) {
    fun is24HourFormat(): Boolean = is24HourFormat(context)
}

fun is24HourFormat(context: Context): Boolean = DateFormat.is24HourFormat(context)

/**
 * A new SimpleDateFormat on each call, since the class keeps state while formatting and can't be
 * shared across threads.
 */
private fun Long.format(pattern: String): String = SimpleDateFormat(pattern, Locale.getDefault()).format(Date(this))

/**
 * Changes the calendar in place and returns the same object, so calls chain.
 */
fun Calendar.setMidnight(): Calendar {
    set(Calendar.HOUR_OF_DAY, 0)
    set(Calendar.MINUTE, 0)
    set(Calendar.SECOND, 0)
    set(Calendar.MILLISECOND, 0)
    return this
}

@JvmName("setMidnightOf")
fun setMidnight(calendar: Calendar): Calendar = calendar.setMidnight()

/**
 * e.g. 13:05 gives "13:05", or "1:05 PM" on a 12-hour clock, with the marker following the locale.
 */
fun Long.formattedTime(is24HourFormat: Boolean): String = format(if (is24HourFormat) "HH:mm" else "h:mm a")

@JvmName("formattedTimeOf")
fun formattedTime(time: Long, is24HourFormat: Boolean): String = time.formattedTime(is24HourFormat)

/**
 * Both sides are moved to midnight, so any two times on the same calendar day compare equal.
 */
fun Long.isToday(): Boolean =
    Calendar.getInstance().apply { timeInMillis = this@isToday }.setMidnight().timeInMillis ==
        Calendar.getInstance().setMidnight().timeInMillis

/**
 * True from today's midnight on, so a time earlier today still counts.
 */
fun isTodayOrLater(date: Long): Boolean = date >= Calendar.getInstance().setMidnight().timeInMillis

fun getFormattedMonthAndYear(date: Long): String = date.format("MMMM yyyy")

fun getFormattedCalendarDate(date: Long): String = date.format("EEE, d MMM yyyy")

fun getFormattedDate(date: Long): String = date.format("d MMM yyyy")

fun Long.getFormattedDayNumber(): String = format("d")

fun Long.getFormattedDayName(): String = format("EEE")

/**
 * The Sunday-to-Saturday week holding this day, e.g. "13 Dec - 19 Dec".
 */
fun Long.getFormattedWeek(): String {
    val calendar = Calendar.getInstance().apply { timeInMillis = this@getFormattedWeek }
    // DAY_OF_WEEK runs from SUNDAY (1) to SATURDAY (7); a Wednesday (4) moves back 3 days to
    // Sunday, and a Sunday moves 0.
    calendar.add(Calendar.DAY_OF_MONTH, Calendar.SUNDAY - calendar[Calendar.DAY_OF_WEEK])
    val start = calendar.timeInMillis
    calendar.add(Calendar.DAY_OF_MONTH, 6)
    return "${start.format("d MMM")} - ${calendar.timeInMillis.format("d MMM")}"
}

/**
 * The number with its English ordinal suffix: 1st, 2nd, 3rd, 4th, 11th, 21st.
 */
fun Int.dayOfMonthSuffix(): String {
    // 11, 12 and 13 take "th" whatever the last digit, as do 111 to 113; e.g. 112 gives "112th"
    // and 22 gives "22nd".
    val suffix = if (this % 100 in 11..13) "th" else when (this % 10) {
        1 -> "st"
        2 -> "nd"
        3 -> "rd"
        else -> "th"
    }
    return "$this$suffix"
}
