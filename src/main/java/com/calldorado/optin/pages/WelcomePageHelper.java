/*
 * Static checks that decide whether the welcome page appears, based on the phone state, contacts
 * and call log runtime permissions plus stored consent flags. READ_CALL_LOG counts as granted
 * until Utils.hasRequestedPermission reports that it has been requested. Each per-permission check
 * shows the page only when that permission is required, not granted and not persistently denied.
 * Persistent denial needs a stored dismissal, the welcome-requested flag and no rationale from the
 * system. shouldShowWelcomePage ORs these checks with the consent state.
 */
package com.calldorado.optin.pages;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.role.RoleManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Telephony;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.calldorado.optin.OptinPermission;
import com.calldorado.optin.PreferencesManager;
import com.calldorado.optin.Utils;

import java.util.ArrayList;

public class WelcomePageHelper {
    static String TAG = WelcomePageHelper.class.getSimpleName();

    @SuppressLint("NewApi")
    static boolean isPermissionGranted(Context context, String permission) {
        // Only READ_CALL_LOG gets the not-requested shortcut; any other permission goes straight
        // to the system check.
        boolean calllog = permission.equals(Manifest.permission.READ_CALL_LOG);
        if (calllog) {
            // A call log permission that was never requested counts as granted
            if (!Utils.hasRequestedPermission(context, Manifest.permission.READ_CALL_LOG)) {
                return true;
            }
        }
        return ContextCompat.checkSelfPermission(context, permission)
                == PackageManager.PERMISSION_GRANTED;
    }

    static boolean isDefaultSmsApp(Context context) {
        // Before Android 10 the app compares its package with the default SMS package; from
        // Android 10 it checks whether it holds the SMS role.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            // A null default package, meaning no default SMS app, yields false.
            if (Telephony.Sms.getDefaultSmsPackage(context) != null) {
                return Telephony.Sms.getDefaultSmsPackage(context).equals(context.getPackageName());
            }
            return false;
        } else {
            RoleManager roleManager = context.getSystemService(RoleManager.class);

            // On devices where the SMS role is not available, the result is false.
            if (roleManager.isRoleAvailable(RoleManager.ROLE_SMS)) {
                return roleManager.isRoleHeld(RoleManager.ROLE_SMS);
            }

            return false;
        }
    }

    static boolean isPermissionPersistentlyDenied(Activity activity, String permission) {
        boolean requested =
                PreferencesManager.getInstance(activity).isWelcomeRequested();
        boolean shouldShowRationale = ActivityCompat.shouldShowRequestPermissionRationale(
                activity, permission);
        // All three conditions must hold; for example, READ_CONTACTS needs a dismissal stored
        // under "WelcomePage_android.permission.READ_CONTACTS", the welcome-requested flag set,
        // and no rationale.
        return PreferencesManager.getInstance(activity).isUserDismissed("WelcomePage_" + permission) && requested && !shouldShowRationale;
    }

    public static boolean isWelcomeSkipped(Context context) {
        // Always returns false, so it never changes the result of shouldShowWelcomePage.
        return false;
    }

    public static boolean allWelcomePermissionsGranted(Activity activity) {
        PreferencesManager preferencesManager = PreferencesManager.getInstance(activity);
        // The call log only counts once it has been requested,
        // otherwise it is considered granted.
        boolean callLogGranted = true;
        if (Utils.hasRequestedPermission(activity,
                Manifest.permission.READ_CALL_LOG)) {
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_CALL_LOG) != PackageManager.PERMISSION_GRANTED) {
                callLogGranted = false;
            }
        }
        // Requires phone state and contacts to be granted, the call log check above to pass, and
        // both the privacy policy and EULA accepted flags to be set.
        return ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_PHONE_STATE)
                        == PackageManager.PERMISSION_GRANTED
                && ContextCompat.checkSelfPermission(activity, Manifest.permission.READ_CONTACTS)
                == PackageManager.PERMISSION_GRANTED
                && callLogGranted
                && preferencesManager.isPpAccepted()
                && preferencesManager.isEulaAccepted();
    }

    public static boolean shouldShowWelcomePage(Activity activity, ArrayList<OptinPermission> requiredPermissions) {
        // Building this log message runs each check, so every check runs twice per call.
        Log.d(TAG, "shouldShow: terms accepted: " + Utils.isConsentUpdatePending(activity)
                + "\n calllog: " + shouldShowCallLogPage(activity, requiredPermissions)
                + "\nphone: " + shouldShowPhonePage(activity, requiredPermissions)
                + "\ncontact: " + shouldShowContactsPage(activity, requiredPermissions));


        // True when Utils.isConsentUpdatePending returns false, or when any of the three
        // per-permission checks is true.
        return (!Utils.isConsentUpdatePending(activity) ||
                isWelcomeSkipped(activity)
                || shouldShowCallLogPage(activity, requiredPermissions)
                || shouldShowPhonePage(activity, requiredPermissions)
                || shouldShowContactsPage(activity, requiredPermissions));
    }

    static boolean shouldShowCallLogPage(Activity activity, ArrayList<OptinPermission> requiredPermissions) {
        // The call log only counts once it has been requested,
        // otherwise it is considered granted.
        boolean callLogNudgingRequired = requiredPermissions.contains(OptinPermission.CALL_LOG)
                && Utils.hasRequestedPermission(activity,
                Manifest.permission.READ_CALL_LOG);
        // For example, with CALL_LOG required and already requested, the permission denied and no
        // stored dismissal, the result is true.
        return callLogNudgingRequired && !isPermissionGranted(activity, Manifest.permission.READ_CALL_LOG) && !isPermissionPersistentlyDenied(activity, Manifest.permission.READ_CALL_LOG);
    }

    static boolean shouldShowContactsPage(Activity activity, ArrayList<OptinPermission> requiredPermissions) {
        // Unlike the call log check, contacts is not gated on having been requested before.
        boolean contactsNudgingRequired = requiredPermissions.contains(OptinPermission.CONTACTS);
        return contactsNudgingRequired && !isPermissionGranted(activity, Manifest.permission.READ_CONTACTS) && !isPermissionPersistentlyDenied(activity, Manifest.permission.READ_CONTACTS);
    }

    static boolean shouldShowPhonePage(Activity activity, ArrayList<OptinPermission> requiredPermissions) {
        // The log message runs the granted and persistent-denial checks, which the return
        // statement then runs again.
        Log.d(TAG, "shouldShowPhone: granted: " + isPermissionGranted(activity,
                Manifest.permission.READ_PHONE_STATE) +
                "\nneverask: " + isPermissionPersistentlyDenied(activity, Manifest.permission.READ_PHONE_STATE));

        boolean phoneNudgingRequired = requiredPermissions.contains(OptinPermission.PHONE_STATE);
        return phoneNudgingRequired && !isPermissionGranted(activity, Manifest.permission.READ_PHONE_STATE) && !isPermissionPersistentlyDenied(activity, Manifest.permission.READ_PHONE_STATE);
    }
}
