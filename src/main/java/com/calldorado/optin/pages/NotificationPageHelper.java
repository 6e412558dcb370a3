/*
 * Static checks that decide whether the notification opt-in page appears, plus the call that asks
 * for the POST_NOTIFICATIONS permission. shouldShowNotificationPage combines the
 * required-permission list, the granted state, the first-request state from
 * shouldRequestNotificationPermission and OverlayPageHelper.isOverlayPending. requestPermission
 * stores the PERMISSION_ASKED flag that isNeverAskAgain reads, so isNeverAskAgain can only return
 * true after requestPermission has run at least once.
 */
package com.calldorado.optin.pages;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.content.Context;
import android.content.pm.PackageManager;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.calldorado.optin.OptinPermission;
import com.calldorado.optin.PreferencesManager;

import java.util.ArrayList;

public class NotificationPageHelper {
    private static final String TAG = NotificationPageHelper.class.getSimpleName();

    @SuppressLint("NewApi")
    public static boolean shouldRequestNotificationPermission(Activity activity) {
        // True only when the stored requested flag is unset, the permission is denied and the
        // system would not show a rationale, which is the state where the request can be issued
        // directly.
        return !PreferencesManager.getInstance(activity).isNotificationRequested()
                && ContextCompat.checkSelfPermission(activity, Manifest.permission.POST_NOTIFICATIONS) ==
                PackageManager.PERMISSION_DENIED
                && !ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.POST_NOTIFICATIONS);
    }

    @SuppressLint("NewApi")
    public static boolean hasNotificationPermission(Activity activity) {
        Log.d(TAG, "checkPermissions: Location");
        // Below API 33 (TIRAMISU) there is no runtime notification permission, so the check counts
        // it as granted without asking the system.
        boolean hasPermission = android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.TIRAMISU ||
                ContextCompat.checkSelfPermission(activity, Manifest.permission.POST_NOTIFICATIONS) ==
                        PackageManager.PERMISSION_GRANTED;
        return hasPermission;
    }

    @SuppressLint("NewApi")
    public static boolean shouldShowNotificationPage(Activity activity, ArrayList<OptinPermission> requiredPermissions) {
        // For example, with NOTIFICATION required on API 33, the permission denied and the
        // requested flag already set, shouldRequestNotificationPermission is false, so the page
        // shows unless an overlay step is pending.
        return requiredPermissions.contains(OptinPermission.NOTIFICATION)
                && !hasNotificationPermission(activity) && !shouldRequestNotificationPermission
                (activity) && !OverlayPageHelper.isOverlayPending(activity);
    }

    public static void disableNotifications(Context context) {
        // Clearing the requested flag lets shouldRequestNotificationPermission return true again
        // while the permission stays denied with no rationale.
        PreferencesManager.getInstance(context).setNotificationRequested(false);
    }



    /** Asks for POST_NOTIFICATIONS from an activity, else opens the app's notification settings. */
    public static void requestPermission(Context context) {
        // The flag is stored before either branch, so opening the settings screen also counts as
        // having asked.
        PreferencesManager.getInstance(context).setBooleanPref(PERMISSION_ASKED, true);
        if (context instanceof Activity) {
            // The result for request code 2805 arrives through the activity's permission-result
            // callback, not through this class.
            ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.POST_NOTIFICATIONS}, 2805);
        } else {
            // A non-Activity context cannot start an activity without FLAG_ACTIVITY_NEW_TASK, so
            // this branch adds it.
            context.startActivity(new Intent(Settings.ACTION_APP_NOTIFICATION_SETTINGS)
                    .putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName())
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    /** Asked before, still denied, and the system no longer shows the request. */
    public static boolean isNeverAskAgain(Activity activity) {
        return PreferencesManager.getInstance(activity).getBooleanPref(PERMISSION_ASKED)
                && !hasNotificationPermission(activity)
                && !ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.POST_NOTIFICATIONS);
    }

    /**
     * Preference key shared by requestPermission, which writes it, and isNeverAskAgain, which
     * reads it.
     */
    private static final String PERMISSION_ASKED = "optin_notification_permission_asked";
}
