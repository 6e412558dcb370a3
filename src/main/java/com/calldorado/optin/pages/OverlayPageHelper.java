/*
 * Overlay permission checks for the opt-in flow, all built on Settings.canDrawOverlays.
 */
package com.calldorado.optin.pages;

import android.app.Activity;
import android.provider.Settings;

import com.calldorado.optin.OptinPermission;
import com.calldorado.optin.PreferencesManager;

import java.util.ArrayList;

public class OverlayPageHelper {

    public static boolean hasOverlayPermission(Activity activity) {
        return Settings.canDrawOverlays(activity);
    }

    /** The overlay permission was asked for and is not granted yet. */
    public static boolean isOverlayPending(Activity activity) {
        return PreferencesManager.getInstance(activity).isOverlayRequested() && !hasOverlayPermission(activity);
    }

    public static boolean shouldShowOverlayPage(Activity activity, ArrayList<OptinPermission> requiredPermissions) {
        // Shown when the app asked for OVERLAY and the permission is missing; a permission already
        // granted skips the page.
        return requiredPermissions.contains(OptinPermission.OVERLAY) && !hasOverlayPermission(activity);
    }
}
