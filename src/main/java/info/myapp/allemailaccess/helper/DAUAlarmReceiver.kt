/*
 * Handles the daily alarm broadcast scheduled by DAUAlarmManagerHelper. It sends stats through
 * ThirdParties, then stores the current time under TIMESTAMP_OF_LAST_RUN. The helper reads that
 * value to decide whether today's run has already happened.
 */
package info.myapp.allemailaccess.helper

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log
import androidx.preference.PreferenceManager
import info.myapp.allemailaccess.helper.DAUAlarmManagerHelper.TIMESTAMP_OF_LAST_RUN
import java.util.Calendar

class DAUAlarmReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        Log.d(TAG, "DAUAlarm broadcast received, starting alarm")
        ThirdParties.sendStats(context)
        val sharedPref = PreferenceManager.getDefaultSharedPreferences(context)
        // This runs only after sendStats returns; if sendStats throws, the timestamp is not
        // updated. apply writes to disk asynchronously.
        sharedPref.edit().putLong(TIMESTAMP_OF_LAST_RUN, Calendar.getInstance().timeInMillis).apply()
    }

    companion object {
        private val TAG = DAUAlarmReceiver::class.java.simpleName
    }
}
