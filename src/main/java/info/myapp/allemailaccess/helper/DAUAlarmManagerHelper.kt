/*
 * Schedules one daily, inexact, RTC_WAKEUP repeating broadcast to DAUAlarmReceiver, and only if
 * none is registered yet. Registration is detected by looking up a PendingIntent built from the
 * same request code 0 and the same intent. The receiver stores its run time under
 * TIMESTAMP_OF_LAST_RUN, and this helper reads that time back to choose the first trigger. If a
 * run already happened today, the first trigger is one day from now; otherwise it is two minutes
 * from now.
 */
package info.myapp.allemailaccess.helper

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.text.format.DateFormat
import android.util.Log
import androidx.preference.PreferenceManager
import java.util.Calendar

object DAUAlarmManagerHelper {
    /**
     * Preference key shared with DAUAlarmReceiver, which writes the last-run time in epoch millis
     * under it; this helper only reads it.
     */
    const val TIMESTAMP_OF_LAST_RUN = "dau_timestamp_of_last_run"
    private val TAG: String = DAUAlarmManagerHelper::class.java.simpleName

    @JvmStatic
    fun registerAlarm(context: Context) {
        // The lookup finds an existing PendingIntent, so repeated calls leave the current schedule
        // untouched instead of rescheduling it.
        if (!alarmRegistered(context)) {
            Log.d(TAG, "registerAlarm: ")
            // The request code 0 and the intent must stay identical to those in alarmRegistered,
            // or the registration check would never find this PendingIntent.
            val intent = PendingIntent.getBroadcast(
                context,
                0,
                Intent(context, DAUAlarmReceiver::class.java),
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_MUTABLE
            )
            val timeToStart = Calendar.getInstance()
            timeToStart.timeInMillis = System.currentTimeMillis()
            // The safe cast yields null if the service is unavailable; the alarm calls below then
            // do nothing, but the date is still logged.
            val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as? AlarmManager
            // Example: with a last run earlier today and the current time 15:00, the first alarm
            // is set near 15:00 tomorrow. With no stored run, or one on an earlier day, it is set
            // near 15:02 today.
            if (dauAlreadySentToday(context)) {
                Log.d(TAG, "registerAlarm: add a day to the alarm")
                alarmManager?.setInexactRepeating(
                    AlarmManager.RTC_WAKEUP, timeToStart.timeInMillis + AlarmManager.INTERVAL_DAY, AlarmManager.INTERVAL_DAY,
                    intent
                )
            } else {
                timeToStart.add(Calendar.MINUTE, 2)
                Log.d(TAG, "registerAlarm: add some minutes to alarm")
                alarmManager?.setInexactRepeating(
                    AlarmManager.RTC_WAKEUP,
                    timeToStart.timeInMillis,
                    AlarmManager.INTERVAL_DAY,
                    intent
                )
            }
            Log.d(
                TAG,
                "registerAlarm: date = " + DateFormat.format(
                    "yyyy-MM-dd HH:mm:ss",
                    timeToStart
                )
            )
        } else {
            Log.d(TAG, "registerAlarm: already registered")
        }
    }

    /**
     * Returns true only when a stored last-run time exists and falls on the current calendar day
     * in the default time zone. A stored 0, which is also the value when the key is absent, yields
     * false.
     */
    private fun dauAlreadySentToday(context: Context): Boolean {
        var dau = false
        val sharedPref = PreferenceManager.getDefaultSharedPreferences(context)
        val lastDate = sharedPref.getLong(TIMESTAMP_OF_LAST_RUN, 0)
        if (0L != lastDate) {
            val todayCal = Calendar.getInstance()
            val dauCal = Calendar.getInstance()
            todayCal.timeInMillis = System.currentTimeMillis()
            dauCal.timeInMillis = lastDate
            // Both DAY_OF_YEAR and YEAR must match, so the same day number in a different year
            // does not count as today.
            dau =
                todayCal[Calendar.DAY_OF_YEAR] == dauCal[Calendar.DAY_OF_YEAR] && todayCal[Calendar.YEAR] == dauCal[Calendar.YEAR]
        }
        return dau
    }

    /**
     * With FLAG_NO_CREATE, getBroadcast returns null instead of creating a PendingIntent when no
     * matching one exists, so a non-null result means the alarm is registered.
     */
    private fun alarmRegistered(context: Context): Boolean {
        val intent = PendingIntent.getBroadcast(
            context, 0,
            Intent(context, DAUAlarmReceiver::class.java),
            PendingIntent.FLAG_NO_CREATE or PendingIntent.FLAG_MUTABLE
        )
        return intent != null
    }
}
