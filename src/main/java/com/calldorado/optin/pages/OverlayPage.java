/*
 * Fragment page that asks for the draw-over-other-apps permission and reports each step to
 * analytics. A CTA tap runs startOverlayFlow: it opens the system overlay settings with request
 * code 2803, schedules a guide activity after a configured delay, and starts a watcher thread that
 * polls canDrawOverlays and brings OptinActivity back once the permission is granted.
 * onActivityResult for 2803 clears the shared active flag so the watcher and the delayed guide
 * stop. It records the outcome once through the resultHandled guard and then moves to the next
 * page, unless the overlay is forced and still not granted.
 */
package com.calldorado.optin.pages;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.calldorado.optin.OptinActivity;
import com.calldorado.optin.OptinApi;
import com.calldorado.optin.OptinCallback;
import com.calldorado.optin.OptinLogger;
import com.calldorado.optin.OptinPermission;
import com.calldorado.optin.OverlayGuideActivity;
import com.calldorado.optin.PreferencesManager;
import com.calldorado.optin.R;
import com.calldorado.optin.Utils;
import com.calldorado.optin.databinding.PageGenericBinding;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;
import java.util.Arrays;

public class OverlayPage extends BasePage {

    public static final String TAG = OverlayPage.class.getSimpleName();
    /**
     * Set only by setBinding when it receives a PageGenericBinding; every view access in this page
     * goes through it.
     */
    private PageGenericBinding binding;

    Thread watcherThread;
    /**
     * Shared by the UI thread, the watcher thread and the delayed guide runnable;
     * startPermissionWatcher sets it to true, and onActivityResult clears it only while the
     * watcher is still running.
     */
    private boolean active = true;
    /**
     * Set on the first CTA tap and never cleared; exposed through isOverlayRequested.
     */
    private boolean overlayRequested;
    private PreferencesManager preferences;

    @Override
    protected void setBinding(Object binding) {
        // A binding of any other type leaves the field unchanged.
        if (binding instanceof PageGenericBinding) {
            this.binding = (PageGenericBinding) binding;
        }
    }

    @Override
    protected void onLayoutReady(View view) {
        // Cached here because handleOverlayPermissionResult and onPause use this field, so both
        // depend on onLayoutReady having run first.
        preferences = PreferencesManager.getInstance(requireActivity());
        Log.d(TAG, "layoutReady: ");
        if (getOptinActivity() != null) {
            OptinLogger.logEvent(getOptinActivity(), "optin_screen_overlay_shown");
        }

        // setTexts runs before updateTheme, so the title, CTA and header texts from setTexts are
        // replaced by the preference values in updateTheme.
        binding.optinThemeCtaBtn.setOnClickListener(this::onCtaClicked);
        setImageVisibility(View.VISIBLE);
        setTexts();
        setOverlayImage();
        updateTheme();

        sendStat("optin_notification_overlay_shown");
        sendFirstStat("optin_notification_overlay_shown_first");

        // SDK_INT above 29 means Android 11 and later; the accessibility-asked event carries the
        // configured strategy name.
        if (Build.VERSION.SDK_INT > 29) {
            Bundle bundle = new Bundle();
            bundle.putString("strategy",
                    PreferencesManager.getInstance(getContext()).getOverlayA11StrategyName());
            Log.d("FirebaseEventB", "sendFirebaseEvent = optin_a11_asked");
            FirebaseAnalytics.getInstance(getContext()).logEvent("optin_a11_asked", bundle);
            if (getOptinActivity() != null){
                OptinLogger.logEvent(getOptinActivity(), "optin_a11_asked");
            }
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.page_generic;
    }

    @Override
    public boolean shouldShow(OptinActivity activity, ArrayList<OptinPermission> requiredPermissions) {
        return OverlayPageHelper.shouldShowOverlayPage(activity, requiredPermissions);
    }

    public boolean isOverlayRequested() {
        return overlayRequested;
    }

    public void updateTheme() {
        // Uses the first configured header color, so the header color list must not be empty.
        binding.incHeaderTv.setTextColor(
                PreferencesManager.getInstance(getContext()).getHeaderColors().get(0));

        int textColor = PreferencesManager.getInstance(getContext()).getBodyTextColorMain();
        binding.optinThemeBodyTitle.setTextColor(textColor);
        binding.optinThemeBodyContent.setTextColor(textColor);
        binding.optinThemeCtaBtn.setTextColor(PreferencesManager.getInstance(getContext()).getCtaTextColor());

        binding.optinThemeBodyTitle.setText(PreferencesManager.getInstance(getContext()).getOverlayPermissionTitleText());
        binding.optinThemeCtaBtn.setText(PreferencesManager.getInstance(getContext()).getCtaButtonOverlayText());
        binding.incHeaderTv.setText(PreferencesManager.getInstance(getContext()).getHeaderTextOverlay());
        // Any exception while loading or setting the body text is swallowed, which leaves the body
        // text set earlier by setTexts.
        try {
            String parsedContent = getString(R.string.optin_overlay_body);
            // Strategy value 3 switches the body to the accessibility wording; any other value
            // keeps the default body.
            if (PreferencesManager.getInstance(getOptinActivity()).getOverlayA11Strategy() == 3) {
                parsedContent = getString(R.string.optin_overlay_body_accessibility);
            }
            Utils.setHtmlText(binding.optinThemeBodyContent, parsedContent);
        } catch (Exception e) {

        }
    }


    @Override

    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "onActivityResult: ");
        // 2803 is the request code used by requestOverlayPermission.
        if (requestCode == 2803) {
            if (watcherThread != null && watcherThread.isAlive()) {
                Log.d(TAG, "onActivityResult: ALIVE");
                // Stops the watcher loop and keeps the delayed guide runnable from launching the
                // guide.
                active = false;
            }
            handleOverlayPermissionResult();
            // When the overlay is not forced the page always advances; when it is forced it
            // advances only if the permission is now granted, otherwise the user stays on this
            // page.
            if (!PreferencesManager.getInstance(getOptinActivity()).isOverlayForced()) {
                getOptinActivity().showNextPage();
            } else if (Settings.canDrawOverlays(getOptinActivity())) {
                getOptinActivity().showNextPage();
            }
        }
    }

    private void requestOverlayPermission(){
        Log.d(TAG, "checkOverlay: requestedOverlay");
        getPreferencesManager().setOverlayRequested(true);
        OptinLogger.logEvent(getOptinActivity(), "optin_permission_overlay_requested");

        // The package URI makes the settings screen open directly on this app's overlay toggle.
        startActivityForResult(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                        Uri.parse("package:" + getOptinActivity().getPackageName())),
                2803);
    }
    /**
     * Never reset, so the accept or deny statistics are sent at most once per fragment instance.
     */
    boolean resultHandled = false;

    private void handleOverlayPermissionResult(){
        // Prevent double execution
        if (resultHandled) return;
        resultHandled = true;
        String TAG = this.TAG;
        final int buildSdkInt = Build.VERSION.SDK_INT;
        if (Settings.canDrawOverlays(getOptinActivity())) {
            Log.d(TAG, "onActivityResult: StatConstants.OVERLAY_PERMISSION_ACCEPT");
            OptinLogger.logEvent(getOptinActivity(), "optin_permission_overlay_accepted");
            sendStat("optin_notification_overlay_accepted");
            sendFirstStat("optin_notification_overlay_accepted_first");
            getOptinActivity().sendFirebaseEvent("optin_permission_overlay_accepted");
            // First-time events fire in the first flow or when the prompt key has not been viewed;
            // marking the key afterwards limits later flows to the plain events.
            if (isFirstFlow()
                    || Utils.shouldShowPromptFor(
                    "overlay_screen_viewed", getOptinActivity())) {
                Log.d(TAG, "onActivityResult: StatConstants.FIRST_OVERLAY_PERMISSION_ACCEPT");
                getOptinActivity().sendFirstStat("optin_permission_overlay_accepted_first");
                getOptinActivity().sendFirebaseEvent("optin_permission_overlay_accepted_first");
                preferences.markScreenViewed("overlay_screen_viewed");
            }
            Utils.sendFirebaseEvent(getOptinActivity(), "cdo_overlay_accepted",
                    "overlay permission accepted in optin");
            // The second argument is 0 for an accepted overlay and 1 for a denied one.
            sendPermissionStat(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, 0);

            if (buildSdkInt > 29) {
                Bundle bundle = new Bundle();
                bundle.putString("strategy",
                        PreferencesManager.getInstance(getContext()).getOverlayA11StrategyName());
                Log.d("FirebaseEventB", "sendFirebaseEvent = optin_a11_accepted");
                FirebaseAnalytics.getInstance(getContext())
                        .logEvent("optin_a11_accepted", bundle);
                OptinLogger.logEvent(getOptinActivity(), "optin_a11_accepted");
            }
        } else {
            Log.d(TAG, "onActivityResult: StatConstants.OVERLAY_PERMISSION_DENY");
            sendStat("optin_notification_overlay_denied");
            if (isFirstFlow()
                    || Utils.shouldShowPromptFor(
                    "overlay_screen_viewed", getOptinActivity())) {
                getOptinActivity().sendFirebaseEvent("optin_permission_overlay_denied_first");
            }

            OptinLogger.logEvent(getOptinActivity(), "optin_permission_overlay_denied");
            // On denial the activity is told the back action is already handled.
            getOptinActivity().setBackHandled(true);
            sendPermissionStat(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, 1);
            // Unlike the accept branch, the deny branch marks the key viewed every time.
            preferences.markScreenViewed("overlay_screen_viewed");
        }
    }

    private void onCtaClicked(View view) {
        startOverlayFlow();
    }

    public static OverlayPage newInstance() {
        Bundle args = new Bundle();
        OverlayPage fragment = new OverlayPage();
        fragment.setArguments(args);
        return fragment;
    }

    private void startOverlayFlow() {
        // Set before the callback and the request, so isOverlayRequested is already true while the
        // settings screen is open.
        overlayRequested = true;
        if (OptinApi.callback != null) {
            OptinApi.callback.onPermissionRequested(OptinCallback.Screens.OVERLAY_SCREEN);
        }

        // Disabled so repeated taps cannot launch the settings screen twice; onResume enables it
        // again when the page returns.
        binding.optinThemeCtaBtn.setEnabled(false);

        // Order matters: startPermissionWatcher sets active to true, and the guide runnable reads
        // that flag once its delay ends.
        requestOverlayPermission();
        scheduleGuideActivity();
        startPermissionWatcher();

        if (isFirstFlow()
                || Utils.shouldShowPromptFor(
                "cta_overlay_first", getOptinActivity())) {
            getOptinActivity().sendFirstStat("optin_cta_overlay_first");
            getOptinActivity().sendFirebaseEvent("optin_cta_overlay_first");
            preferences.markScreenViewed("cta_overlay_first");
        }

        sendStat("optin_notification_overlay_requested");
    }

    private void setOverlayImage() {
        binding.optinThemeImage.setImageResource(R.drawable.optin_overlay_illustration);

    }

    private void setTexts() {
        binding.optinThemeBodyTitle.setText(getString(R.string.optin_overlay_title));

        Utils.setHtmlText(binding.optinThemeBodyContent, getString(R.string.optin_overlay_body));
        binding.optinThemeCtaBtn.setText(getString(R.string.optin_overlay_cta));
        binding.incHeaderTv.setText(
                PreferencesManager.getInstance(getContext()).getHeaderTextOverlay());
    }


    private void setImageVisibility(int visibility) {
        binding.optinThemeImage.setVisibility(visibility);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Runs on every pause, including when the settings screen covers the page, so the key is
        // marked whether or not the first-CTA events were sent.
        preferences.markScreenViewed("cta_overlay_first");
    }

    private void scheduleGuideActivity() {
        final Intent guideActivityIntent = new Intent(getOptinActivity(), OverlayGuideActivity.class);
        // The Handler is bound to the looper of the calling thread, which is the UI thread when
        // the CTA is tapped.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                // The guide opens only if the fragment is still attached and onActivityResult has
                // not cleared the active flag during the delay.
                if (isAdded() && isPageActive(OverlayPage.this)) {
                    startActivity(guideActivityIntent);
                }
            }
        }, getPreferencesManager().getOverlayTutorialDelayMs());
    }

    private static boolean isPageActive(OverlayPage overlayPage) {
        return overlayPage.active;
    }

    private void startPermissionWatcher() {
        try {
            // Resetting the flag allows a repeated CTA tap to poll again after an earlier result
            // cleared it.
            active = true;
            watcherThread = new Thread() {
                @Override
                public void run() {
                    int count = 0;
                    // The loop ends when the overlay is granted, when the page becomes inactive,
                    // or after 100 checks.
                    while (!Settings.canDrawOverlays(getOptinActivity()) && isPageActive(OverlayPage.this)) {
                        // 100 checks at 200 ms each give up after about 20 seconds without
                        // returning to the app.
                        if (count >= 100) {
                            return;
                        }
                        count++;
                        try {
                            Log.d(TAG, "run: still no permission");
                            Thread.sleep(200);
                        } catch (InterruptedException e) {
                            // An interrupt only logs the stack trace; the loop continues with the
                            // next check.
                            e.printStackTrace();
                        }
                    }

                    if (!isPageActive(OverlayPage.this)) {
                        return;
                    }

                    // count below 100 means the loop ended because the permission was granted; for
                    // example, a grant detected at count 12 relaunches OptinActivity with the
                    // from_overlay extra.
                    if (count < 100 && getOptinActivity() != null && isAdded()) {
                        Intent returnToApp = new Intent(getOptinActivity(), OptinActivity.class);
                        returnToApp.putExtra("from_overlay", true);
                        startActivity(returnToApp);
                    }
                }
            };
            watcherThread.start();
        } catch (Exception e) {

        }

    }

    @Override
    public void onRequestPermissionsResult(
            int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only logs the result; the overlay outcome is handled through onActivityResult instead.
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.d(TAG,
                "onRequestPermissionsResult requestCode = " + requestCode + ",\npermissions = " + Arrays.toString(permissions) + ",\ngrantResults = " + Arrays.toString(grantResults));
    }

    @Override
    public void onResume() {
        super.onResume();
        // Undoes the disable from startOverlayFlow when the user returns from the settings screen.
        binding.optinThemeCtaBtn.setEnabled(true);
        Log.d(TAG, "onResume: ");
    }

    @Override
    public boolean onBackPressed() {
        // When the overlay is forced, back closes every activity in this task; in both cases the
        // method returns false.
        if (PreferencesManager.getInstance(getOptinActivity()).isOverlayForced()) {
            getOptinActivity().finishAffinity();
        }
        return false;
    }

    @Override
    public String getPageTag() {
        return TAG;
    }


}
