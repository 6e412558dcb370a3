/*
 * Checks three read permissions and broadcasts one stats event for each that is missing;
 * permissions already granted send nothing.
 */
package com.calldorado.permissions;

import android.Manifest;
import android.content.Context;

import com.calldorado.stats.StatsReceiver;

/** Records which of the SDK's permissions are still missing, as stats events. */
public class CalldoradoPermissionHandler {
    private static final String[] PERMISSIONS = {
            Manifest.permission.READ_PHONE_STATE, Manifest.permission.READ_CALL_LOG, Manifest.permission.READ_CONTACTS};

    public static void handlePermissions(Context context, String from) {
        for (String permission : PERMISSIONS) {
            if (!PermissionHelper.hasPermission(context, permission)) {
                // The event name is the part after the last dot, lower-cased, so READ_PHONE_STATE
                // gives "permission_missing_read_phone_state".
                StatsReceiver.broadcastStats(context, "permission_missing_" + permission.substring(permission.lastIndexOf('.') + 1).toLowerCase(), null);
            }
        }
    }
}
