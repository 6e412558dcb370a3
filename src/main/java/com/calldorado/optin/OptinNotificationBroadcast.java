/*
 * Receiver for taps on the opt-in reminder notification.
 */
package com.calldorado.optin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Tap on the opt-in reminder notification: logs it and opens the app, which starts the opt-in
 * again.
 */
public class OptinNotificationBroadcast extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        OptinLogger.logEvent(context, "optin_notification_clicked");
        // The flag is stored before the launch, so the app already sees it when it starts.
        PreferencesManager.getInstance(context).setFromNotification(true);
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // getLaunchIntentForPackage returns null when the package has no launcher activity; in
        // that case nothing opens.
        if (launch != null) {
            // A receiver's context is not an activity, so starting an activity from it needs
            // FLAG_ACTIVITY_NEW_TASK.
            launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(launch);
        }
    }
}
