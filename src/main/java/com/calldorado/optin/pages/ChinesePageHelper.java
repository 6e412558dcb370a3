/*
 * Builds the auto-start intent from a table keyed by manufacturer. The page counts as done once
 * the user has tapped through, or when no matching screen exists on this phone.
 */
package com.calldorado.optin.pages;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.calldorado.optin.PreferencesManager;

/**
 * The OEM page: on phones whose maker stops apps from starting on their own, it sends the user to
 * the maker's auto-start settings.
 */
public class ChinesePageHelper {

    static final String PAGE_DONE = "optin_chinese_page_done";

    /**
     * Each row holds maker, package and activity class, and several rows may share one package.
     */
    private static final String[][] AUTOSTART_SCREENS = {
            {"xiaomi", "com.miui.securitycenter", "com.miui.permcenter.autostart.AutoStartManagementActivity"},
            {"huawei", "com.huawei.systemmanager", "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity"},
            {"honor", "com.huawei.systemmanager", "com.huawei.systemmanager.startupmgr.ui.StartupNormalAppListActivity"},
            {"oppo", "com.coloros.safecenter", "com.coloros.safecenter.permission.startup.StartupAppListActivity"},
            {"vivo", "com.vivo.permissionmanager", "com.vivo.permissionmanager.activity.BgStartUpManagerActivity"},
            {"letv", "com.letv.android.letvsafe", "com.letv.android.letvsafe.AutobootManageActivity"},
    };

    /** The maker's auto-start screen, or null on other phones. */
    static Intent getAutostartIntent(Context context) {
        // The manufacturer is lower-cased before comparing, so "Xiaomi" matches the "xiaomi" row.
        String maker = Build.MANUFACTURER.toLowerCase();
        for (String[] screen : AUTOSTART_SCREENS) {
            if (maker.equals(screen[0])) {
                Intent intent = new Intent().setComponent(new ComponentName(screen[1], screen[2]));
                // resolveActivity returns null when that screen is not installed on this device.
                // The loop then goes on, and the method returns null if no row resolves.
                if (intent.resolveActivity(context.getPackageManager()) != null) {
                    return intent;
                }
            }
        }
        return null;
    }

    public static boolean isPageDone(Activity activity) {
        // The page is done when the flag is set or no screen resolves, so phones from makers
        // outside the table never see it.
        return PreferencesManager.getInstance(activity).getBooleanPref(PAGE_DONE) || getAutostartIntent(activity) == null;
    }

    public static boolean shouldShowPage(Activity activity) {
        return !isPageDone(activity);
    }
}
