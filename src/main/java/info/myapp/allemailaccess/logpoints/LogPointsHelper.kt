/*
 * Keeps two usage counters in the shared preferences given to the constructor, one for app entries
 * and one for created reminders. It can raise each counter by one and report whether the stored
 * value is exactly one of a fixed set of milestones. The milestone checks read the stored count,
 * so a caller must increment first and check afterwards to test the new value.
 */
package info.myapp.allemailaccess.logpoints

import android.content.SharedPreferences
import info.myapp.allemailaccess.reminder.sp.SharedPreferenceHelper

class LogPointsHelper(
    sharedPreferences: SharedPreferences
) {
    private val sharedPreferenceHelper = SharedPreferenceHelper(sharedPreferences)
    /**
     * Exact values, not thresholds: a count of 5 or 20 is a milestone, 6 is not, and any count
     * above 50 never matches again.
     */
    private val appEnterMilestones = listOf(5, 10, 20, 50)
    private val reminderMilestones = listOf(1, 5, 10)

    fun getAppEnterCount(): Int {
        return sharedPreferenceHelper.appEnterCount
    }

    fun getReminderCreatedCount(): Int {
        return sharedPreferenceHelper.reminderCreatedCount
    }

    /**
     * Read and write are separate steps, so two callers running at the same moment could both read
     * the same value and store the same result.
     */
    fun incrementAppEnterCount() {
        val currentCount = sharedPreferenceHelper.appEnterCount
        sharedPreferenceHelper.appEnterCount = currentCount + 1
    }

    fun incrementReminderCreatedCount() {
        val currentCount = sharedPreferenceHelper.reminderCreatedCount
        sharedPreferenceHelper.reminderCreatedCount = currentCount + 1
    }

    /**
     * With the milestones 5, 10, 20 and 50, the fifth entry counted returns true and the sixth
     * returns false.
     */
    fun isAppEnterCountMilestone(): Boolean {
        val count = sharedPreferenceHelper.appEnterCount
        return appEnterMilestones.contains(count)
    }

    fun isReminderCreatedCountMilestone(): Boolean {
        val count = sharedPreferenceHelper.reminderCreatedCount
        return reminderMilestones.contains(count)
    }

}
