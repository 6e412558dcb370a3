/*
 * Declares persisted counters and shown flags as read-write properties, so the storage behind them
 * can be swapped.
 */
package info.myapp.allemailaccess.reminder.sp

interface ISharedPreferenceHelper {
    var appEnterCount: Int
    var reminderCreatedCount: Int

    var locationPermissionRevokedDialogShown: Boolean
    var notificationPermissionRevokedDialogShown: Boolean
    var templateScreenShown: Boolean
}
