/*
 * On each call, compares the installed version code with the one stored in the cdo_upgrade
 * preferences and saves the new one when they differ.
 */
package com.calldorado.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import com.calldorado.CalldoradoApplication;
import com.calldorado.log.DebugLog;

/** Notices an app update: the next call is then counted as the first after it. */
public class UpgradeUtil {
    public static void checkForUpgrade(Context context, String from) {
        long version;
        try {
            version = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).getLongVersionCode();
        } catch (PackageManager.NameNotFoundException e) {
            // If the package info cannot be read, nothing is compared or saved.
            return;
        }
        SharedPreferences prefs = context.getSharedPreferences("cdo_upgrade", Context.MODE_PRIVATE);
        // -1 means nothing was stored yet. The version is saved, but no update is flagged, so a
        // fresh install does not count as an upgrade.
        long stored = prefs.getLong("version_code", -1);
        // Any difference counts. Stored 5 with installed 6 flags the first call after an update,
        // and 6 to 5 does too.
        if (stored != version) {
            DebugLog.i("UpgradeUtil", "upgrade seen from " + from + ": " + stored + " -> " + version);
            if (stored != -1) {
                CalldoradoApplication.getInstance(context).getConfigs().getLegislationConfig().setFirstCallAfterUpdate(true);
            }
            prefs.edit().putLong("version_code", version).apply();
        }
    }
}
