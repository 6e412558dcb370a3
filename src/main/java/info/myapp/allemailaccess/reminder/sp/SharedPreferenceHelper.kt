/*
 * Backs each property with its own SharedPreferences key. Every getter reads the store directly,
 * and every setter opens an editor, writes one value and calls apply. Nothing is cached here, so a
 * value set through one instance is seen by any reader of the same preferences file.
 */
package info.myapp.allemailaccess.reminder.sp

import android.content.SharedPreferences

class SharedPreferenceHelper(var mSharedPreference: SharedPreferences) :
    ISharedPreferenceHelper {
    /**
     * A missing key reads as 0 for the counters and false for the flags, so a fresh install starts
     * at zero with nothing marked shown.
     */
    override var appEnterCount: Int
        get() = mSharedPreference.getInt(PREF_APP_ENTER_COUNT, 0)
        set(count) {
            // apply updates the in-memory map at once and writes to disk in the background, so the
            // next get already returns the new value.
            mSharedPreference.edit().putInt(PREF_APP_ENTER_COUNT, count).apply()
        }

    override var locationPermissionRevokedDialogShown: Boolean
        get() = mSharedPreference.getBoolean(LOCATION_PERMISSION_REVOKED_DIALOG_SHOWN, false)
        set(shown) {
            mSharedPreference.edit().putBoolean(LOCATION_PERMISSION_REVOKED_DIALOG_SHOWN, shown)
                .apply()
        }

    override var notificationPermissionRevokedDialogShown: Boolean
        get() = mSharedPreference.getBoolean(NOTIFICATION_PERMISSION_REVOKED_DIALOG_SHOWN, false)
        set(shown) {
            mSharedPreference.edit().putBoolean(NOTIFICATION_PERMISSION_REVOKED_DIALOG_SHOWN, shown)
                .apply()
        }

    override var reminderCreatedCount: Int
        get() = mSharedPreference.getInt(PREF_RREMINDER_CREATED_COUNT, 0)
        set(count) {
            mSharedPreference.edit().putInt(PREF_RREMINDER_CREATED_COUNT, count).apply()
        }

    override var templateScreenShown: Boolean
        get() = mSharedPreference.getBoolean(FIRST_TIME_TEMPLATE, false)
        set(shown) {
            mSharedPreference.edit().putBoolean(FIRST_TIME_TEMPLATE, shown).apply()
        }

    /**
     * These strings are the stored key names. Renaming one leaves values saved under the old name
     * unread, and the getter falls back to its default.
     */
    companion object {
        private const val PREF_APP_ENTER_COUNT = "PREF_APP_ENTER_COUNT"
        private const val LOCATION_PERMISSION_REVOKED_DIALOG_SHOWN =
            "location_permission_revoked_dialog_shown"
        private const val NOTIFICATION_PERMISSION_REVOKED_DIALOG_SHOWN =
            "notification_permission_revoked_dialog_shown"
        private const val PREF_RREMINDER_CREATED_COUNT = "PREF_RREMINDER_CREATED_COUNT"
        private const val FIRST_TIME_TEMPLATE = "first_time_template"
    }
}
