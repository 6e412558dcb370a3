/*
 * Fills a guide layout with this app's launcher icon and label so the user can find its entry in
 * the system list. Which layout is used depends on the Android version, and both layouts close on
 * a tap.
 */
package com.calldorado.optin;

import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;

import androidx.appcompat.app.AppCompatActivity;
import androidx.databinding.DataBindingUtil;

import com.calldorado.optin.databinding.ActivityOverlayGuide11Binding;
import com.calldorado.optin.databinding.ActivityOverlayGuideBinding;

/**
 * Shown over the system's overlay-permission screen: points the user at this app's entry. Any tap
 * closes it.
 */
public class OverlayGuideActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The icon and name are read once and then used by whichever layout is chosen.
        Drawable icon = getApplicationInfo().loadIcon(getPackageManager());
        String appName = Utils.getAppName(this);
        // onCreate runs again when the activity is recreated, for example after rotation, so the
        // event is logged again each time.
        OptinLogger.logEvent(this, "optin_overlay_guide_shown");
        // From Android 11 (R) on, the layout shows the icon twice and the name once; older
        // versions show one icon and one name.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            ActivityOverlayGuide11Binding binding = DataBindingUtil.setContentView(this, R.layout.activity_overlay_guide_11);
            binding.overlayGuideAppIconTop.setImageDrawable(icon);
            binding.overlayGuideAppIconBottom.setImageDrawable(icon);
            binding.overlayGuideAppNameBottom.setText(appName);
            // The listener sits on the root view, so a tap anywhere on the layout finishes the
            // activity.
            binding.getRoot().setOnClickListener(v -> finish());
        } else {
            ActivityOverlayGuideBinding binding = DataBindingUtil.setContentView(this, R.layout.activity_overlay_guide);
            binding.appIcon.setImageDrawable(icon);
            binding.appName.setText(appName);
            binding.getRoot().setOnClickListener(v -> finish());
        }
    }
}
