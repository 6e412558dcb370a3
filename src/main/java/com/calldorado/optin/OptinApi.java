/*
 * Static entry point for host apps: it decides whether the opt-in flow should show, starts
 * OptinActivity with a consent id and the permission list, and keeps the static state the activity
 * reads and writes (the finish callback, visibility and the pending-launch flag). Nested helpers
 * wrap consent and data-sale preferences, open the US privacy screens, and pass permission
 * requests to page helpers for the notification permission.
 */
package com.calldorado.optin;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.calldorado.optin.model.USLegislation;
import com.calldorado.optin.pages.ChinesePageHelper;
import com.calldorado.optin.pages.LocationPageHelper;
import com.calldorado.optin.pages.NotificationPageHelper;
import com.calldorado.optin.pages.OverlayPageHelper;
import com.calldorado.optin.pages.WelcomePageHelper;

import java.util.ArrayList;

public class OptinApi {

    private static final String TAG = OptinApi.class.getSimpleName();


    /**
     * Set by startOptin and read by OptinActivity.finishOptin. It stays set after the flow ends.
     */
    public static OptinCallback callback;
    public static boolean activityVisible = false;
    public static boolean consentFlowActive = false;


    public static class Theme {

        public static void setTheme(Context context, String themeLabel) {
            PreferencesManager.getInstance(context).setThemeName(themeLabel);
        }
    }

    public static boolean shouldShowOptin(Activity context, ArrayList<OptinPermission> permissions) {

        // The return value is ignored here.
        Utils.isAppUpdated(context);


        boolean shouldShowPage = shouldShowPage(context, permissions);


        // The flow shows when the reoptin interval has passed or some page is still not done, and
        // at least one page in the configured order would show. shouldShowPage is evaluated first
        // in both cases.
        return (PreferencesManager.getInstance(context).isReoptinIntervalPast() || !Utils.areAllPagesDone(context))
                && shouldShowPage;
    }

    private static boolean shouldShowPage(Activity context, ArrayList<OptinPermission> permissions) {

        ArrayList<String> pageList = PreferencesManager.getInstance(context).getScreensOrder();

        Log.d(TAG, "gotConfig: " + pageList);


        boolean anyPageShouldBeShown = false;
        // Stops at the first page that would show. Unknown names are skipped, and an empty order
        // gives false.
        for (String pageName : pageList) {


            switch (pageName) {
                case "WelcomePage":
                    if (WelcomePageHelper.shouldShowWelcomePage(context, permissions)) {
                        anyPageShouldBeShown = true;
                    }
                    break;
                case "LocationPage":
                    if (LocationPageHelper.shouldShowLocationPage(context, permissions)) {
                        anyPageShouldBeShown = true;
                    }
                    break;
                case "OverlayPage":
                    if (OverlayPageHelper.shouldShowOverlayPage(context, permissions)) {
                        anyPageShouldBeShown = true;
                    }
                    break;
                case "ChinesePage":
                    if (ChinesePageHelper.shouldShowPage(context)) {
                        anyPageShouldBeShown = true;
                    }
                    break;
                case "NotificationPage":
                    if (NotificationPageHelper.shouldShowNotificationPage(context, permissions)) {
                        anyPageShouldBeShown = true;
                    }
                    break;
            }
            if (anyPageShouldBeShown) {
                return true;
            }
        }

        return anyPageShouldBeShown;
    }

    /**
     * Launch Optin Flow with callbacks
     *
     * @param activity Caller activity that will receive the result
     * @param id       Consent id, must be 0 or positive
     * @param callback Callback for when the flow has ended
     */
    public static void startOptin(Activity activity, int id, OptinCallback callback, ArrayList<OptinPermission> requiredPermissions) {
        OptinApi.callback = callback;

        launchOptin(activity, id, requiredPermissions);
    }

    /**
     * Launch Optin Flow
     *
     * @param activity Caller activity
     * @param id       Consent id, must be 0 or positive
     */
    public static void launchOptin(Activity activity, int id, ArrayList<OptinPermission> requiredPermissions) {
        // A negative id is only logged and nothing is launched.
        if (id < 0) {
            Log.e(TAG, "Consent id must be 0 or positive int");
            return;
        }

        Utils.isAppUpdated(activity);

        Intent intent = new Intent(activity, OptinActivity.class);

        intent.putExtra(OptinActivity.BUNDLE_EXTRA_CONSENT_ID, id);
        // The latest consent id is also saved so that OptinDialogActivity can later mark it as
        // accepted.
        PreferencesManager.getInstance(activity.getApplicationContext()).setLatestConsentId(id);
        intent.putExtra(OptinActivity.BUNDLE_EXTRA_PERMISSIONS, requiredPermissions);

        // Cleared again in OptinActivity.onStart once the activity is visible.
        OptinApi.consentFlowActive = true;
        // The caller can match this request code in its own onActivityResult.
        activity.startActivityForResult(intent,
                2800
        );
    }

    public static class Legality {
        public static boolean isConsentGiven(Context context) {
            PreferencesManager prefs = PreferencesManager.getInstance(context);
            return prefs.isEulaAccepted() && prefs.isPpAccepted();
        }

        /**
         * Reads the same preference that setSaleOptedOut and setDataSaleFlag both write.
         */
        public static boolean isSaleOptedOut(Context c) {
            return PreferencesManager.getInstance(c).isSellMyInfoEnabled();
        }

        public static boolean isCcpaApplicable(Context c) {
            return PreferencesManager.getInstance(c).isCcpaApplicable();
        }

        public static void setSaleOptedOut(Context c, boolean value) {
            PreferencesManager.getInstance(c).setSellMyInfoEnabled(value);
        }


        public static void setLegislationRegion(Context context, String value) {
            PreferencesManager.getInstance(context).setPrivacyPolicyUrl(value);
        }

        public static void setDataSaleFlag(Context c, boolean value) {
            PreferencesManager.getInstance(c).setSellMyInfoEnabled(value);
        }

        public static void setLegislationCode(Context c, String code) {
            PreferencesManager.getInstance(c).setEulaUrl(code);
        }

        public static void openCpraLimitData(Context c) {
            // A context that is not an Activity is ignored, since starting an activity from it
            // would need a new-task flag.
            if (!(c instanceof Activity)) {
                return;
            }
            Intent intent = new Intent(c, CpraLimitDataActivity.class);
            c.startActivity(intent);
        }

        public static void openDoNotSellMyData(Context c, USLegislation legislation) {
            if (!(c instanceof Activity)) {
                return;
            }
            Intent intent = new Intent(c, DoNotSellMyDataActivity.class);
            intent.putExtra("legislation", legislation);
            c.startActivity(intent);
        }
    }

    public static String getConsentTitle(Context context) {
        return context.getResources().getString(R.string.e);
    }

    public static String getConsentMessage(Context context) {
        return context.getResources().getString(R.string.E);
    }

    public static class Permission {
        public static void requestPermission(Context context, String permission) {
            switch (permission) {
                // Only the notification permission is supported. Any other name throws the checked
                // Exception, which is not declared.
                case Manifest.permission.POST_NOTIFICATIONS:
                    NotificationPageHelper.requestPermission(context);
                    break;
                default:
                    // sneakyThrow never returns. Putting throw before the call lets the compiler
                    // accept that this branch ends there.
                    throw sneakyThrow(new Exception("OptinApi.Permission.requestPermission does not support permission: " + permission));
            }
        }

        public static boolean isNeverAskAgain(Activity a, String permission) {
            switch (permission) {
                case Manifest.permission.POST_NOTIFICATIONS:
                    return NotificationPageHelper.isNeverAskAgain(a);
                default:
                    throw sneakyThrow(new Exception("OptinApi.Permission.isNeverAskAgain does not support permission: " + permission));
            }
        }

        // Rethrows a checked exception without declaring it
        @SuppressWarnings("unchecked")
        private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
            // The cast to T is unchecked. T is inferred as RuntimeException, so callers need no
            // throws clause, but the original exception type is still thrown at run time.
            throw (T) thrown;
        }
    }
}
