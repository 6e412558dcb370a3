package com.calldorado.optin.pages;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.calldorado.optin.OptinPermission;
import com.calldorado.optin.PreferencesManager;
import com.calldorado.optin.Utils;

import java.util.ArrayList;

public class LocationPageHelper {

    private final static String locationHelperTag = LocationPageHelper.class.getSimpleName();

    /**
     * Checks whether the coarse location permission is denied and set to never ask again
     *
     * @param fragmentActivity The activity to check permission for
     * @return true if the permission has been asked for before, is denied and no rationale should be shown
     */
    public static boolean isNeverAskAgain(final Activity fragmentActivity) {

        Log.d(locationHelperTag, "isNeverAskAgain: " + PreferencesManager.getInstance(fragmentActivity).isLocationRequested()
                + "\n" + (ContextCompat.checkSelfPermission(fragmentActivity, Manifest.permission.ACCESS_COARSE_LOCATION) == -1)
                + "\n" + (!ActivityCompat.shouldShowRequestPermissionRationale(fragmentActivity, Manifest.permission.ACCESS_COARSE_LOCATION)));
        // True only when location was requested before, coarse is denied (-1 is PERMISSION_DENIED)
        // and no rationale should be shown.
        return PreferencesManager.getInstance(fragmentActivity).isLocationRequested() && (ContextCompat.checkSelfPermission(fragmentActivity,
                Manifest.permission.ACCESS_COARSE_LOCATION) == -1)
                && !ActivityCompat.shouldShowRequestPermissionRationale(fragmentActivity,
                Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    /**
     * @param fragmentActivity The activity to check permission for
     * @return true if the location permission has been granted otherwise false
     */
    public static boolean hasLocationPermission(final Activity fragmentActivity) {

        Log.d(locationHelperTag, "checkPermissions: Location: " + ContextCompat.checkSelfPermission(fragmentActivity,
                Manifest.permission.ACCESS_COARSE_LOCATION));
        return ContextCompat.checkSelfPermission(fragmentActivity,
                Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED;
    }


    /**
     * extraPermissions must not be null. The new flow shows the page only while location is not
     * granted. The old flow also shows it when coarse is not authorized in preferences, even if it
     * is granted.
     */
    public static boolean shouldShowLocationPage(final Activity fragmentActivity, final ArrayList<OptinPermission> extraPermissions) {
        if (Utils.isNewLocationFlow(fragmentActivity)) {
            return extraPermissions.contains(OptinPermission.LOCATION)
                    && Utils.hasLocationPermission(fragmentActivity)
                    && !hasLocationPermission(fragmentActivity)
                    && !(PreferencesManager.getInstance(fragmentActivity).isLocationPermissionGiven());
        } else {
            boolean coarseAunthorized = PreferencesManager.getInstance(fragmentActivity).isLocationPermissionGiven();
            boolean noPermission = (!hasLocationPermission(fragmentActivity))
                    && !isNeverAskAgain(fragmentActivity);
            return extraPermissions.contains(OptinPermission.LOCATION)
                    && Utils.hasLocationPermission(fragmentActivity)
                    && (!coarseAunthorized || noPermission);
        }

    }
}
