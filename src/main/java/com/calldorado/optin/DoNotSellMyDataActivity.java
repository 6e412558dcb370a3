/*
 * Shows the "do not sell my data" opt-out screen for the US state law passed in as a USLegislation
 * extra. The choice is saved in PreferencesManager and broadcast. The legislation object supplies
 * the title, the choice of body text and the state name inserted into each analytics event name,
 * so the launching intent has to carry it. Turning the switch on opens a confirmation dialog,
 * whose result comes back through OnDialogSelectionListener into setDataSellDisabled; that method
 * stores, logs and broadcasts together with the law's meta state code. The close button notifies
 * OptinApi.callback before finishing.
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
import android.os.Build;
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
import com.calldorado.optin.model.USLegislation;

import java.util.List;

public class DoNotSellMyDataActivity extends FragmentActivity {

    private static final String TAG = "DoNotSellMyDataActivity";
    PageGenericBinding binding;
    private boolean firstVisit = false;
    /**
     * Read from the "legislation" extra in onCreate; it is used by every method that builds event
     * names, page text or the broadcast.
     */
    private USLegislation legislation = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.page_generic);

        // From API 33 the typed getSerializableExtra overload is used; older releases only have
        // the untyped one, which needs the cast.
        if (Build.VERSION.SDK_INT >= 33) {
            legislation = getIntent().getSerializableExtra("legislation", USLegislation.class);
        } else {
            legislation = (USLegislation) getIntent().getSerializableExtra("legislation");
        }

        // A first visit needs all three: the app is not an update, the opt-in count is 1, and the
        // CCPA shown flag is not yet set. That flag is a single one, shared by every legislation
        // this screen is opened for.
        if (!Utils.isAppUpdated(this)) {
            if (PreferencesManager.getInstance(this).getOptinCount() == 1) {
                if (!PreferencesManager.getInstance(this).isCcpaActivityShown()) {
                    PreferencesManager.getInstance(this).setCcpaActivityShown();
                    firstVisit = true;
                }
            }
        }

        if (firstVisit) {
            // Event names embed the lowercased state name, so "Texas" gives
            // "optin_texas_dontsale_pressed_first" and "optin_texas_dontsale_pressed".
            OptinLogger.logEvent(this, "optin_" + legislation.getStateName().toLowerCase() + "_dontsale_pressed_first");
        }
        OptinLogger.logEvent(this, "optin_" + legislation.getStateName().toLowerCase() + "_dontsale_pressed");

        binding = DataBindingUtil.setContentView(this, R.layout.page_generic);

        binding.optinThemeCtaBtn.setBackground(getResources().getDrawable(R.drawable.i));
        hideLoadingViews();
        setupBodyText();

        ((TextView) binding.getRoot().findViewById(R.id.i)).setText(R.string.cdo_do_not_sell_switch);
        SwitchCompat cpraSwitch = binding.getRoot().findViewById(R.id.h);
        // The saved opt-out is applied before the listener is attached, so a previously checked
        // state does not reopen the dialog.
        cpraSwitch.setChecked(PreferencesManager.getInstance(this).isSellMyInfoEnabled());

        cpraSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton view, boolean isChecked) {
                // Checking the switch only logs "considered" events and asks for confirmation; the
                // opt-out is saved once the dialog reports DISABLED.
                if (isChecked) {
                    if (firstVisit && !PreferencesManager.getInstance(DoNotSellMyDataActivity.this).isCcpaDontsaleConsidered()) {
                        PreferencesManager.getInstance(DoNotSellMyDataActivity.this).setCcpaDontsaleConsidered();
                        OptinLogger.logEvent(DoNotSellMyDataActivity.this, "optin_" + legislation.getStateName().toLowerCase() + "_dontsale_considered_first");
                    }
                    OptinLogger.logEvent(DoNotSellMyDataActivity.this, "optin_" + legislation.getStateName().toLowerCase() + "_dontsale_considered");
                    showSaleOptOutDialog(new OnDialogSelectionListener() {
                        @Override
                        public void onSelectionResult(State state) {
                            switch (state) {
                                // Unchecking the switch from code re-enters this listener's else
                                // branch, so false is saved and broadcast there and again by the
                                // following call.
                                case CANCELLED: {
                                    ((SwitchCompat)findViewById(R.id.h)).setChecked(false);
                                    setDataSellDisabled(false);
                                    break;
                                }
                                case DISABLED: {
                                    setDataSellDisabled(true);
                                    break;
                                }
                            }
                        }
                    });
                } else {
                    // Unchecking removes the opt-out at once, with no dialog.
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
     * value is stored as the sell-my-info flag, where true means the opt-out is on; this matches
     * the do_not_sell_enabled extra that broadcastStateChange sends.
     */
    private void setDataSellDisabled(boolean value) {

        Log.d(TAG, "disableDataSell: " + value);
        PreferencesManager.getInstance(this).setSellMyInfoEnabled(value);

        // Only turning the opt-out on produces events; turning it off is saved and broadcast
        // without one.
        if (value) {
            if (firstVisit && !PreferencesManager.getInstance(this).isDataSellEnabledFirst()) {
                PreferencesManager.getInstance(this).setDataSellEnabledFirst();
                OptinLogger.logEvent(this, "optin_" + legislation.getStateName().toLowerCase() + "_dontsale_enabled_first");
            }
            String evt = "optin_" + legislation.getStateName().toLowerCase() + "_dontsale_enabled";
            Log.d("OPTINLOG", ":::: " + evt);
            OptinLogger.logEvent(this, evt);
        }
        // The law's meta state code is passed along and added to the broadcast only when it is not
        // null.
        broadcastStateChange(value, legislation.getMetaStateCode());
    }

    private void onCloseClick(View view) {
        // In this class only the close button calls onDoNotSellScreenClosed; the system back key
        // finishes the activity by default without it.
        OptinApi.callback.onDoNotSellScreenClosed();
        finish();
    }

    /**
     * Sends the opt-out flag, plus the meta state code when there is one, to each receiver
     * resolved for the state-change action. Each receiver is addressed by explicit component, so
     * manifest-declared receivers in other apps get it on Android 8.0 and later.
     */
    private void broadcastStateChange(boolean value, Integer metaStateCode) {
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
                    ComponentName cn = new ComponentName(resolveInfo.activityInfo.applicationInfo.packageName, resolveInfo.activityInfo.name);

                    // A null code leaves the extra out entirely, so receivers find no
                    // meta_state_code key rather than a null value.
                    if (metaStateCode != null) {
                        sendIntent.putExtra("meta_state_code", metaStateCode);
                    }
                    sendIntent.putExtra("do_not_sell_enabled", value);
                    sendIntent.setComponent(cn);
                    sendBroadcast(sendIntent);
                    i++;
                }
            }
        } catch (Exception ignored) {
            // A failure is only printed, and it ends the loop, so receivers later in the list get
            // no broadcast.
            ignored.printStackTrace();
        }
    }

    private void setupBodyText() {
        binding.incHeaderTv.setText(Utils.getAppName(this));
        binding.optinThemeBodyContent.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);

        // The title is the law name followed by its abbreviation in parentheses, for example
        // "Privacy Act (PA)".
        String title = legislation.getLawName() +
                " (" + legislation.getAbbreviation() + ")";
        binding.optinThemeBodyTitle.setText(title);

        String fillText;
        // California gets a fixed string. Texas and every other state get a format string filled
        // with the law name and then the abbreviation twice, and Texas has its own template.
        if (legislation.getStateName().equalsIgnoreCase("california")) {
            fillText = getString(R.string.g);
        } else if (legislation.getStateName().equalsIgnoreCase("texas")) {
            fillText = getString(R.string.r,
                    legislation.getLawName(),
                    legislation.getAbbreviation(),
                    legislation.getAbbreviation()
            );
        } else {
            fillText = getString(R.string.q,
                    legislation.getLawName(),
                    legislation.getAbbreviation(),
                    legislation.getAbbreviation()
            );
        }

        SpannableString ss = new SpannableString(fillText);
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View view) {
                Intent intent_privacy = new Intent(Intent.ACTION_VIEW);
                intent_privacy.setData(Uri.parse(PreferencesManager.getInstance(DoNotSellMyDataActivity.this).getPrivacyPolicyUrl()));
                startActivity(intent_privacy);
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setUnderlineText(false);
            }
        };
        // The phrase is searched in a lowercased copy, so any casing of "privacy policy" matches.
        // For "Read our Privacy Policy." the span runs from 9 to 23; if the phrase is absent, the
        // text is shown with no link.
        int startIndexOfLink = fillText.toLowerCase().indexOf("privacy policy");
        if (startIndexOfLink != -1) {
            ss.setSpan(clickableSpan, startIndexOfLink, startIndexOfLink + "privacy policy".length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        binding.optinThemeBodyContent.setText(ss);
        // LinkMovementMethod routes taps to the span, and the transparent highlight on the next
        // line keeps the tapped words from being tinted.
        binding.optinThemeBodyContent.setMovementMethod(LinkMovementMethod.getInstance());
        binding.optinThemeBodyContent.setHighlightColor(Color.TRANSPARENT);
    }

    /**
     * Hides the generic page's image and progress bar, shows the included section container and
     * clears the header background.
     */
    private void hideLoadingViews() {
        binding.optinThemeImage.setVisibility(View.GONE);
        binding.optinProgressBar.setVisibility(View.GONE);
        binding.optinGenericCcpaSectionInclude.containerLayout.setVisibility(View.VISIBLE);
        binding.incHeaderTv.setBackground(null);
    }

    /**
     * Opens the centered confirmation dialog. Outside touches are ignored and back is mapped to
     * CANCELLED, so each of the two buttons and the back key sends one State to the listener
     * before dismissing.
     */
    private void showSaleOptOutDialog(OnDialogSelectionListener listener) {
        Dialog dialog = new Dialog(DoNotSellMyDataActivity.this, R.style.b);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(LayoutInflater.from(DoNotSellMyDataActivity.this).inflate(R.layout.g, null));
        dialog.setCanceledOnTouchOutside(false);

        if (dialog.getWindow() != null) {
            // The width leaves 48 dp of the screen width as total margin, and the height wraps the
            // content.
            dialog.getWindow().setLayout(Utils.getScreenWidth(DoNotSellMyDataActivity.this) - Utils.dpToPx(DoNotSellMyDataActivity.this, 48), ViewGroup.LayoutParams.WRAP_CONTENT);
            dialog.getWindow().setGravity(Gravity.CENTER);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        Button enable = dialog.findViewById(R.id.M);
        // A null transformation method shows the button labels as set, not in the theme's all
        // caps.
        enable.setTransformationMethod(null);
        Button cancel = dialog.findViewById(R.id.P);
        cancel.setTransformationMethod(null);
        TextView descr = dialog.findViewById(R.id.N);
        AppCompatImageView warningIv = dialog.findViewById(R.id.O);
        warningIv.setImageDrawable(Utils.tintDrawable(warningIv.getDrawable(), DoNotSellMyDataActivity.this.getResources().getColor(R.color.f)));

        cancel.setVisibility(View.VISIBLE);

        descr.setText(R.string.s);
        enable.setText(R.string.f);
        descr.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        enable.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        cancel.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        cancel.setText(R.string.b);
        enable.setOnClickListener(v -> {
            onDisableClicked(listener, dialog, v);
        });
        cancel.setOnClickListener(v -> {
            onCancelClicked(listener, dialog, v);
        });

        // Returning true for every key keeps all of them from the dialog's default handling; only
        // the back key is turned into a CANCELLED result.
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
     * Reports DISABLED before dismissing, so the listener runs while the dialog is still up.
     */
    private static void onDisableClicked(OnDialogSelectionListener listener, Dialog dialog, View v) {
        listener.onSelectionResult(OnDialogSelectionListener.State.DISABLED);
        dialog.dismiss();
    }

    private static void onCancelClicked(OnDialogSelectionListener listener, Dialog dialog, View v) {
        listener.onSelectionResult(OnDialogSelectionListener.State.CANCELLED);
        dialog.dismiss();
    }

    /**
     * DISABLED means the user confirmed turning off the sale of their data; CANCELLED covers both
     * the cancel button and the back key.
     */
    interface OnDialogSelectionListener {
        enum State {
            CANCELLED, DISABLED,
        }

        void onSelectionResult(State state);
    }
}
