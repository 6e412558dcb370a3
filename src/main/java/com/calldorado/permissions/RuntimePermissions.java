/*
 * Call handling is gated only on READ_PHONE_STATE; call-log and contacts access are not checked
 * here.
 */
package com.calldorado.permissions;

import android.Manifest;
import android.content.Context;

public class RuntimePermissions {
    /** The permission that the SDK's call handling needs: reading the phone state. */
    public static boolean hasRequiredPermissions(Context context) {
        return PermissionHelper.hasPermission(context, Manifest.permission.READ_PHONE_STATE);
    }
}
