/*
 * Runs the notification permission step. The page shows texts from PreferencesManager, and on
 * button click asks for POST_NOTIFICATIONS through an ActivityResultLauncher registered in the
 * constructor. For each returned entry, the result callback logs a grant, a denial with rationale
 * or a never-ask answer. It then always calls goNext, which flags the move and asks OptinActivity
 * for the next page. preferencesManager is set only in onLayoutReady, and the texts, the theme and
 * the callback's denial branch all read it.
 */
package com.calldorado.optin.pages;

import android.Manifest;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceManager;

import com.calldorado.optin.OptinActivity;
import com.calldorado.optin.OptinApi;
import com.calldorado.optin.OptinCallback;
import com.calldorado.optin.OptinLogger;
import com.calldorado.optin.OptinPermission;
import com.calldorado.optin.PreferencesManager;
import com.calldorado.optin.R;
import com.calldorado.optin.Utils;
import com.calldorado.optin.databinding.PageGenericBinding;

import java.util.ArrayList;
import java.util.Map;

public class NotificationPage extends BasePage {
    public static final String notificationTag = NotificationPage.class.getSimpleName();
    private PageGenericBinding binding;
    private PreferencesManager preferencesManager;
    private SharedPreferences prefs;
    private ActivityResultCallback<Map<String, Boolean>> permissionCallback;
    private ActivityResultLauncher<String[]> permissionLauncher;

    /**
     * registerForActivityResult must be called before the fragment is created, so the launcher is
     * registered in the constructor and only launched later from the button.
     */
    public NotificationPage() {
        permissionCallback = permissionResults -> {
            // Cleared before the null-activity return, so the page stops waiting even when it
            // cannot react.
            awaitingPermission = false;
            if (getOptinActivity() == null) {
                return;
            }
            // Each entry is rechecked with checkSelfPermission instead of reading the map's
            // Boolean. An empty map skips the loop and still leads to goNext.
            for (Map.Entry<String, Boolean> entry : permissionResults.entrySet()) {
                if (ContextCompat.checkSelfPermission(getOptinActivity(), entry.getKey()) == PackageManager.PERMISSION_GRANTED) {
                    OptinLogger.logEvent(getOptinActivity(), "optin_permission_notification_accepted");
                    getOptinActivity().sendFirebaseEvent("optin_permission_notification_accepted");
                    // The accepted_first event is logged only when Utils.shouldShowPromptFor
                    // returns false for the notification key.
                    if (!Utils.shouldShowPromptFor("optin_cta_notification_first", getOptinActivity())) {
                        OptinLogger.logEvent(getOptinActivity(), "optin_permission_notification_accepted_first");
                    }
                    // Status 0 marks a grant; 1 and 2 below mark a denial with rationale and a
                    // never-ask answer.
                    sendPermissionStat(Manifest.permission.POST_NOTIFICATIONS, 0);
                } else {
                    // The key is marked viewed on any denial, before the rationale check.
                    preferencesManager.markScreenViewed("optin_cta_notification_first");
                    // A true rationale means the user may still be asked again. In that case the
                    // dismissal key "NotificationPage_" plus the permission is stored and
                    // setBackHandled(true) is called.
                    if (shouldShowRequestPermissionRationale(Manifest.permission.POST_NOTIFICATIONS)) {
                        OptinLogger.logEvent(getOptinActivity(), "optin_permission_notification_denied");
                        sendStat("optin_notification_denied");
                        getPreferencesManager().setUserDismissed(NotificationPage.class.getSimpleName() + "_" + Manifest.permission.POST_NOTIFICATIONS);
                        getOptinActivity().setBackHandled(true);
                        sendPermissionStat(Manifest.permission.POST_NOTIFICATIONS, 1);
                    } else {
                        OptinLogger.logEvent(getOptinActivity(), "optin_permission_notification_neverask");
                        sendStat("optin_notification_phone_neverask");
                        sendPermissionStat(Manifest.permission.POST_NOTIFICATIONS, 2);
                    }
                }
            }
            // Runs after every result, granted or not, so the flow always advances from here.
            goNext(true);
        };
        permissionLauncher = registerForActivityResult(
                new ActivityResultContracts.RequestMultiplePermissions(),
                permissionCallback
        );
    }

    private void onCtaClick(View view) {
        requestNotificationPermission();
    }

    /**
     * Asks the activity to move on to the next page
     *
     * @param animation only logged
     */
    private void goNext(boolean animation) {
        Log.d(notificationTag, "moveNext() animate = " + animation);
        moveNextRequested = true;
        getOptinActivity().showNextPage();
    }

    public static NotificationPage newInstance() {
        Bundle args = new Bundle();
        NotificationPage fragment = new NotificationPage();
        fragment.setArguments(args);
        return fragment;
    }

    private void requestNotificationPermission() {
        // The static callback is optional and hears of the notification request only when one is
        // registered.
        if (OptinApi.callback != null) {
            OptinApi.callback.onPermissionRequested(OptinCallback.Screens.NOTIFICATION_SCREEN);
        }

        awaitingPermission = true;

        // launch returns at once; the answer arrives later in permissionCallback.
        permissionLauncher.launch(new String[]{Manifest.permission.POST_NOTIFICATIONS});

        // Called straight after launch, while the system dialog is still pending, with the
        // fragment's current Context.
        NotificationPageHelper.disableNotifications(getContext());

    }

    private void setThemeImage() {
        binding.optinThemeImage.setImageResource(R.drawable.ic_optin_notification);
    }


    private void bindTexts() {
        binding.optinThemeBodyTitle.setText(preferencesManager.getNotificationTitleText());
        binding.optinThemeCtaBtn.setText(preferencesManager.getCtaButtonNotificationText());
        Utils.setHtmlText(binding.optinThemeBodyContent, preferencesManager.getNotificationBodyText());
        binding.incHeaderTv.setText(preferencesManager.getHeaderTextNotifications());

    }

    private void setContentVisibility(int visibility) {
        binding.optinThemeImage.setVisibility(visibility);

    }

    @Override
    protected void setBinding(Object view) {
        if (view instanceof PageGenericBinding) {
            binding = (PageGenericBinding) view;
        }
    }

    @Override
    protected void onLayoutReady(View view) {
        // Without an attached activity nothing on this page is set up, including
        // preferencesManager, which the callback's denial branch uses.
        if (getOptinActivity() != null) {
            Log.d(notificationTag, "layoutReady: ");

            OptinLogger.logEvent(getOptinActivity(), "optin_permission_notification_shown");

            // Assigned before bindTexts and applyTheme, which both read it.
            preferencesManager = PreferencesManager.getInstance(getContext());
            prefs = PreferenceManager.getDefaultSharedPreferences(getOptinActivity());
            // Resets flow_key to 0 in the default shared preferences each time the page is laid
            // out.
            prefs.edit().putInt("flow_key", 0).apply();
            binding.optinThemeCtaBtn.setOnClickListener(this::onCtaClick);
            setContentVisibility(View.VISIBLE);
            bindTexts();
            setThemeImage();
            // applyTheme writes the same texts as bindTexts and adds the colours. It takes the
            // first header colour, so that list must not be empty.
            applyTheme();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.page_generic;
    }


    @Override
    public boolean shouldShow(OptinActivity activity, ArrayList<OptinPermission> extraPermissions) {
        // Delegates to NotificationPageHelper with the list given by the caller.
        return NotificationPageHelper.shouldShowNotificationPage(activity, extraPermissions);
    }

    public void applyTheme() {
        binding.incHeaderTv.setTextColor(preferencesManager.getHeaderColors().get(0));
        int themeTextColor = preferencesManager.getBodyTextColorMain();
        binding.optinThemeBodyTitle.setTextColor(themeTextColor);
        binding.optinThemeBodyContent.setTextColor(themeTextColor);
        binding.optinThemeCtaBtn.setTextColor(preferencesManager.getCtaTextColor());
        binding.optinThemeBodyTitle.setText(preferencesManager.getNotificationTitleText());
        binding.optinThemeCtaBtn.setText(preferencesManager.getCtaButtonNotificationText());
        Utils.setHtmlText(binding.optinThemeBodyContent, preferencesManager.getNotificationBodyText());
        binding.incHeaderTv.setText(preferencesManager.getHeaderTextNotifications());
    }

    @Override
    public boolean onBackPressed() {
        // Back only logs the away event and returns false, with no page change. requireContext
        // throws if the fragment is detached.
        OptinLogger.logEvent(requireContext(), "optin_notification_away");
        return false;
    }

    @Override
    public String getPageTag() {
        return notificationTag;
    }

}
