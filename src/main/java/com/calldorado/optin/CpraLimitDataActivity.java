/*
 * Shows the California screen where the user can turn on limited use of sensitive data. The choice
 * is saved in PreferencesManager and sent to every broadcast receiver that matches the
 * state-change action. onCreate decides once whether this is the first visit, fills the shared
 * generic page and wires a switch; turning the switch on opens a confirmation dialog. The dialog's
 * answer comes back through OnDialogSelectionListener and ends in setDataSellDisabled, which
 * stores the flag, logs events and calls broadcastStateChange. The firstVisit field adds one-time
 * "_first" analytics events alongside the regular ones, and the page button just finishes the
 * activity.
 */
package com.calldorado.optin;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatImageView;
import androidx.appcompat.widget.SwitchCompat;
import androidx.databinding.DataBindingUtil;
import androidx.fragment.app.FragmentActivity;

import com.calldorado.optin.databinding.PageGenericBinding;

import java.util.List;

public class CpraLimitDataActivity extends FragmentActivity {

    private static final String TAG = "CpraLimitDataActivity";
    /**
     * True only for the visit that passes all the checks in onCreate; for the rest of this
     * activity's life it gates the "_first" variants of the analytics events.
     */
    private boolean firstVisit = false;
    PageGenericBinding binding;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_generic);

        // A first visit needs all three: the app is not an update, the opt-in count is exactly 1,
        // and this screen was not marked shown before. Marking it here means a later launch with
        // the same count gets firstVisit false.
        if (!Utils.isAppUpdated(this)) {
            if (PreferencesManager.getInstance(this).getOptinCount() == 1) {
                if (!PreferencesManager.getInstance(this).isCpraActivityShown()) {
                    PreferencesManager.getInstance(this).setCpraActivityShown();
                    firstVisit = true;
                }
            }
        }

        if (firstVisit) {
            OptinLogger.logEvent(this, "optin_cpra_limituse_pressed_first");
        }
        // The plain event is logged on every launch; the "_first" event is only added to it.
        OptinLogger.logEvent(this, "optin_cpra_limituse_pressed");

        // From here on the views are reached through binding, which hideLoadingViews and
        // setupBodyText both read, so those helpers must run after this assignment.
        binding = DataBindingUtil.setContentView(this, R.layout.page_generic);

        binding.optinThemeCtaBtn.setBackground(getResources().getDrawable(R.drawable.i));
        hideLoadingViews();
        setupBodyText();

        TextView sectionTitle = binding.getRoot().findViewById(R.id.i);
        sectionTitle.setText("Limit use of sensitive data");

        SwitchCompat cpraSwitch = binding.getRoot().findViewById(R.id.h);
        // The stored state is applied before the listener is attached, so restoring a checked
        // switch neither opens the dialog nor logs a toggle.
        cpraSwitch.setChecked(PreferencesManager.getInstance(this).isCpraLimitUseEnabled());

        cpraSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton view, boolean isChecked) {
                // Turning the switch on commits nothing yet; the limit is stored only once the
                // dialog reports ENABLED.
                if (isChecked) {
                    if (firstVisit && !PreferencesManager.getInstance(CpraLimitDataActivity.this).isCpraLimitUseToggled()) {
                        PreferencesManager.getInstance(CpraLimitDataActivity.this).setCpraLimitUseToggled();
                        OptinLogger.logEvent(CpraLimitDataActivity.this, "optin_cpra_limituse_toggled_first");
                    }
                    OptinLogger.logEvent(CpraLimitDataActivity.this, "optin_cpra_limituse_toggled");
                    showLimitDialog(new OnDialogSelectionListener() {
                        @Override
                        public void onSelectionResult(State state) {
                            switch (state) {
                                // Unchecking from code fires this listener again with isChecked
                                // false, so false is stored and broadcast in the else branch and
                                // once more by the next call.
                                case CANCELLED: {
                                    ((SwitchCompat)findViewById(R.id.h)).setChecked(false);
                                    setDataSellDisabled(false);
                                    break;
                                }
                                case ENABLED: {
                                    setDataSellDisabled(true);
                                    break;
                                }
                            }
                        }
                    });
                } else {
                    // Turning the switch off needs no confirmation and clears the limit at once.
                    setDataSellDisabled(false);
                }
            }
        });

        Intent intent = getIntent();
        String action = intent.getAction();
        Uri data = intent.getData();

        binding.optinThemeCtaBtn.setOnClickListener(v -> onCloseClick(v));
    }

    /**
     * value is written as the CPRA limit-use flag, so true means limiting is on.
     */
    private void setDataSellDisabled(boolean value) {

        Log.d(TAG, "disableDataSell: " + value);
        PreferencesManager.getInstance(this).setCpraLimitUseEnabled(value);

        // Only turning the limit on is logged; turning it off is stored and broadcast without an
        // event.
        if (value) {
            if (firstVisit && !PreferencesManager.getInstance(this).isCpraLimitUseEnabledFirst()) {
                PreferencesManager.getInstance(this).setCpraLimitUseEnabledFirst();
                OptinLogger.logEvent(this, "optin_cpra_limituse_enabled_first");
            }
            OptinLogger.logEvent(this, "optin_cpra_limituse_enabled");
        }
        // Both true and false are broadcast, so receivers see every change of the flag.
        broadcastStateChange(value);
    }

    private void onCloseClick(View view) {
        finish();
    }

    /**
     * Sends the limit-use flag to each receiver the package manager resolves for the state-change
     * action; with no matching receivers nothing is sent.
     */
    private void broadcastStateChange(boolean limitUseEnabled) {
        try {

            Intent sendIntent = new Intent("optin.action.ccpa.STATE_CHANGED");
            PackageManager pm = getPackageManager();
            List ss = pm.queryBroadcastReceivers(sendIntent, 0);
            int i = 0;

            while (true) {
                if (i >= ss.size()) {
                    break;
                } else {
                    ResolveInfo resolveInfo = (ResolveInfo) ss.get(i);
                    // Each receiver is addressed by explicit package and class name. That lets
                    // manifest-declared receivers in other apps get the broadcast, which implicit
                    // broadcasts of custom actions do not reach from Android 8.0 on.
                    ComponentName cn = new ComponentName(resolveInfo.activityInfo.applicationInfo.packageName, resolveInfo.activityInfo.name);

                    // The same Intent is reused, so the extra and the component are overwritten on
                    // each pass before sending.
                    sendIntent.putExtra("limit_use_enabled", limitUseEnabled);
                    sendIntent.setComponent(cn);
                    sendBroadcast(sendIntent);
                    i++;
                }
            }
        } catch (Exception ignored) {
            // An exception is only printed, and it ends the loop, so receivers later in the list
            // get nothing.
            ignored.printStackTrace();
        }
    }

    /**
     * Puts the app name in the header and the fixed CPRA text in the body, with the privacy policy
     * words turned into a tappable link.
     */
    private void setupBodyText() {
        binding.incHeaderTv.setText(Utils.getAppName(this));
        binding.optinThemeBodyContent.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);

        binding.optinThemeBodyTitle.setText("California Privacy Rights Act (CPRA)");

        SpannableString ss = new SpannableString("If you are a California resident, California Civil Code Section 1798.121, of the CPRA, " +
                "may permit you to \u2018limit use of your sensitive personal information\u2019 which are not necessary for the app performance. " +
                "Our Privacy Policy describes the limited circumstances in which we may use and share your information with third parties.\n\n" +
                "You do not need to limit the use of your sensitive data now - you can always do so from the settings in the app. Also, in settings " +
                "you can at any time delete any personal information in the app.");
        // A tap opens the privacy policy URL stored in PreferencesManager through an ACTION_VIEW
        // intent, so the system picks the viewer.
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                Intent intent_privacy = new Intent(Intent.ACTION_VIEW);
                intent_privacy.setData(Uri.parse(PreferencesManager.getInstance(CpraLimitDataActivity.this).getPrivacyPolicyUrl()));
                startActivity(intent_privacy);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // Keeps the link color from the text paint but drops the underline that
                // ClickableSpan draws by default.
                ds.setUnderlineText(false);
            }
        };
        // Span covers the "Privacy Policy" words in the text above
        ss.setSpan(clickableSpan, 209, 223, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        binding.optinThemeBodyContent.setText(ss);
        // LinkMovementMethod is what delivers taps to the ClickableSpan; without it the link text
        // would not react.
        binding.optinThemeBodyContent.setMovementMethod(LinkMovementMethod.getInstance());
        // A transparent highlight keeps the tapped link from flashing a selection color.
        binding.optinThemeBodyContent.setHighlightColor(Color.TRANSPARENT);
    }

    /**
     * Changes the shared generic page from its loading look to this settings look: the image and
     * progress bar are hidden and the included section container is shown.
     */
    private void hideLoadingViews() {
        binding.optinThemeImage.setVisibility(View.GONE);
        binding.optinProgressBar.setVisibility(View.GONE);
        binding.optinGenericCcpaSectionInclude.containerLayout.setVisibility(View.VISIBLE);
        binding.incHeaderTv.setBackground(null);
    }

    /**
     * Builds a centered, untitled confirmation dialog that closes only through its two buttons or
     * the back key. Each of these reports a State to the listener before dismissing.
     */
    private void showLimitDialog(OnDialogSelectionListener listener) {
        Dialog dialog = new Dialog(CpraLimitDataActivity.this, R.style.b);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(LayoutInflater.from(CpraLimitDataActivity.this).inflate(R.layout.g, null));
        dialog.setCanceledOnTouchOutside(false);

        if (dialog.getWindow() != null) {
            // The width is the screen width minus 48 dp of margin. For example, if the screen is
            // 1080 px wide and dpToPx gives 126 px, the dialog is 954 px wide; the height wraps
            // the content.
            dialog.getWindow().setLayout(Utils.getScreenWidth(CpraLimitDataActivity.this) - Utils.dpToPx(CpraLimitDataActivity.this, 48), ViewGroup.LayoutParams.WRAP_CONTENT);
            dialog.getWindow().setGravity(Gravity.CENTER);
            // The transparent window background lets the inflated layout's own shape show without
            // the default dialog frame.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        Button enable = dialog.findViewById(R.id.M);
        // Clearing the transformation method shows the button text as set, rather than in the
        // theme's all caps.
        enable.setTransformationMethod(null);
        Button cancel = dialog.findViewById(R.id.P);
        cancel.setTransformationMethod(null);
        TextView descr = dialog.findViewById(R.id.N);
        AppCompatImageView warningIv = dialog.findViewById(R.id.O);
        warningIv.setImageDrawable(Utils.tintDrawable(warningIv.getDrawable(), CpraLimitDataActivity.this.getResources().getColor(R.color.f)));

        cancel.setVisibility(View.VISIBLE);

        descr.setText("By limiting use of sensitive data you are restricting some of the apps free services and content.");
        enable.setText("Limit");
        descr.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        enable.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        cancel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        cancel.setText("Cancel");
        enable.setOnClickListener(v -> {
            onEnableClicked(listener, dialog, v);
        });
        cancel.setOnClickListener(v -> {
            onCancelClicked(listener, dialog, v);
        });

        // Returning true consumes every key event, and only back is mapped to CANCELLED, so back
        // acts like the cancel button instead of just closing the dialog.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    listener.onSelectionResult(OnDialogSelectionListener.State.CANCELLED);
                    dialog.dismiss();
                }
                return true;
            }
        });

        dialog.show();
    }

    /**
     * These static helpers report the result before dismissing, so the listener runs while the
     * dialog is still showing.
     */
    private static void onEnableClicked(OnDialogSelectionListener listener, Dialog dialog, View v) {
        listener.onSelectionResult(OnDialogSelectionListener.State.ENABLED);
        dialog.dismiss();
    }

    private static void onCancelClicked(OnDialogSelectionListener listener, Dialog dialog, View v) {
        listener.onSelectionResult(OnDialogSelectionListener.State.CANCELLED);
        dialog.dismiss();
    }

    /**
     * Carries the dialog outcome back to onCreate; ENABLED means the user confirmed limiting use
     * of sensitive data.
     */
    interface OnDialogSelectionListener {
        enum State {
            CANCELLED, ENABLED,
        }

        void onSelectionResult(State state);
    }
}
