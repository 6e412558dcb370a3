/*
 * Binds its view itself and fills the title and subtitle from PreferencesManager. The button opens
 * this package's system setting through the fragment, so onActivityResult here gets code 2804 and
 * moves to the next page.
 */
package com.calldorado.optin.pages;

import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.view.View;

import com.calldorado.optin.OptinActivity;
import com.calldorado.optin.OptinLogger;
import com.calldorado.optin.OptinPermission;
import com.calldorado.optin.R;
import com.calldorado.optin.databinding.PageFullScreenIntentBinding;

import java.util.ArrayList;

/**
 * Asks for the full-screen intent permission (Android 14+), which call-time screens need; it
 * follows the notification page.
 */
public class FullScreenIntentPage extends BasePage {

    public static final String TAG = FullScreenIntentPage.class.getSimpleName();
    private PageFullScreenIntentBinding binding;

    @Override
    protected void setBinding(Object view) {
        // Only a View is bound here; BasePage passes a View when its mapper has no binding for
        // this layout.
        if (view instanceof View) {
            binding = PageFullScreenIntentBinding.bind((View) view);
        }
    }

    @Override
    protected void onLayoutReady(View view) {
        OptinLogger.logEvent(getOptinActivity(), "optin_screen_fsi_shown");
        binding.titleText.setText(getPreferencesManager().getFsipHeaderText());
        binding.subtitleText.setText(getPreferencesManager().getFsipBodyText());
        binding.ctaButton.setOnClickListener(v -> openSettings());
    }

    private void openSettings() {
        OptinLogger.logEvent(getOptinActivity(), "optin_cta_fsi");
        // Set before leaving, so isCompleted is already true when the settings screen returns.
        moveNextRequested = true;
        // The package: URI opens the setting for this app only.
        startActivityForResult(new Intent(Settings.ACTION_MANAGE_APP_USE_FULL_SCREEN_INTENT,
                Uri.parse("package:" + requireContext().getPackageName())), 2804);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is not checked, so the page advances whether or not access was granted. A
        // detached page does nothing.
        if (requestCode == 2804 && getOptinActivity() != null) {
            getOptinActivity().showNextPage();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.page_full_screen_intent;
    }

    @Override
    public boolean shouldShow(OptinActivity activity, ArrayList<OptinPermission> permissions) {
        // Shown only when the app asked for NOTIFICATION, the device runs API 34 or later, and
        // access is still missing. The API check comes first, so canUseFullScreenIntent, which
        // exists only from 34, is never called on older versions.
        return permissions.contains(OptinPermission.NOTIFICATION) && Build.VERSION.SDK_INT >= 34
                && !activity.getSystemService(NotificationManager.class).canUseFullScreenIntent();
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }

    @Override
    public String getPageTag() {
        return TAG;
    }
}
