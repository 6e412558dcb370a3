/*
 * Runs the opt-in welcome screen, which takes the user's consent and then asks for phone, call log
 * and contacts permissions in a fixed order. onLayoutReady links the terms text, shows the legal
 * links for the user's region, builds permissionGroups and hides the sections for groups that will
 * not be asked. A tap on accept records consent, and requestNextPermissions then asks one group at
 * a time under request code 2801, moving groupIndex forward. Each system answer comes back through
 * onRequestPermissionsResult, and each activity result through finishResultFlow; both log stats
 * and call requestNextPermissions again. When every group has been asked, moveNext hands control
 * to the activity's next page.
 */
package com.calldorado.optin.pages;

import android.Manifest;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import androidx.activity.result.ActivityResult;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.widget.AppCompatImageView;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.preference.PreferenceManager;

import com.calldorado.optin.ConsentHelper;
import com.calldorado.optin.OptinActivity;
import com.calldorado.optin.OptinApi;
import com.calldorado.optin.OptinCallback;
import com.calldorado.optin.OptinLogger;
import com.calldorado.optin.OptinPermission;
import com.calldorado.optin.PreferencesManager;
import com.calldorado.optin.R;
import com.calldorado.optin.USLegislationSheet;
import com.calldorado.optin.Utils;
import com.calldorado.optin.databinding.PageWelcomeBinding;
import com.calldorado.optin.model.LinkifyModel;
import com.calldorado.optin.model.USLegislation;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import kotlin.Unit;

/**
 * Implements PagesCommunicator so it can pass itself to the info pages that showMoreInfoPage
 * opens.
 */
public class WelcomePage extends BasePage implements PagesCommunicator {

    /**
     * Serves as both the log tag and the value getPageTag returns.
     */
    public static final String TAG = "WelcomePage";
    /**
     * Holds the fallback list that loadDefaultLegislation parses with Gson into USLegislation
     * objects. It is used when the remote config value is missing, empty or cannot be parsed. Some
     * entries carry a meta_state_code and some leave it out.
     */
    String usLegislationJson = "[\n" +
            "  {\n" +
            "    \"state\": \"California\",\n" +
            "    \"privacy_act\": \"California Consumer Privacy Act\",\n" +
            "    \"privacy_act_short\": \"CCPA\",\n" +
            "    \"meta_state_code\": 1000\n" +
            "  },\n" +
            "  {\n" +
            "    \"state\": \"Colorado\",\n" +
            "    \"privacy_act\": \"Colorado Privacy Act\",\n" +
            "    \"privacy_act_short\": \"CPA\",\n" +
            "    \"meta_state_code\": 1001\n" +
            "  },\n" +
            "  {\n" +
            "    \"state\": \"Connecticut\",\n" +
            "    \"privacy_act\": \"Connecticut Data Privacy Act\",\n" +
            "    \"privacy_act_short\": \"CTDPA\",\n" +
            "    \"meta_state_code\": 1002\n" +
            "  },\n" +
            "  {\n" +
            "    \"state\": \"Virginia\",\n" +
            "    \"privacy_act\": \"Virginia Consumer Data Protection Act\",\n" +
            "    \"privacy_act_short\": \"VCDPA\"\n" +
            "  },\n" +
            "  {\n" +
            "    \"state\": \"Utah\",\n" +
            "    \"privacy_act\": \"Utah Consumer Privacy Act\",\n" +
            "    \"privacy_act_short\": \"UCPA\"\n" +
            "  },\n" +
            "  {\n" +
            "    \"state\": \"Texas\",\n" +
            "    \"privacy_act\": \"Texas Personal Privacy and Security Act\",\n" +
            "    \"privacy_act_short\": \"TDPSA\",\n" +
            "    \"meta_state_code\": 1005\n" +
            "  },\n" +
            "  {\n" +
            "    \"state\": \"Oregon\",\n" +
            "    \"privacy_act\": \"Oregon Consumer Privacy Act\",\n" +
            "    \"privacy_act_short\": \"OCPA\",\n" +
            "    \"meta_state_code\": 1004\n" +
            "  },\n" +
            "  {\n" +
            "    \"state\": \"Montana\",\n" +
            "    \"privacy_act\": \"Montana Consumer Data Privacy Act\",\n" +
            "    \"privacy_act_short\": \"MCPA\",\n" +
            "    \"meta_state_code\": 1006\n" +
            "  },\n" +
            "  {\n" +
            "    \"state\": \"Iowa\",\n" +
            "    \"privacy_act\": \"Iowa Data Privacy Law\",\n" +
            "    \"privacy_act_short\": \"IDP\"\n" +
            "  },\n" +
            "  {\n" +
            "    \"state\": \"Delaware\",\n" +
            "    \"privacy_act\": \"Delaware Personal Data Privacy Act\",\n" +
            "    \"privacy_act_short\": \"DPDA\",\n" +
            "    \"meta_state_code\": 1007\n" +
            "  },\n" +
            "  {\n" +
            "    \"state\": \"Nebraska\",\n" +
            "    \"privacy_act\": \"Nebraska Data Privacy Act\",\n" +
            "    \"privacy_act_short\": \"NDPA\",\n" +
            "    \"meta_state_code\": 1008\n" +
            "  },\n" +
            "  {\n" +
            "    \"state\": \"New Hampshire\",\n" +
            "    \"privacy_act\": \"New Hampshire Privacy Act\",\n" +
            "    \"privacy_act_short\": \"NHPA\",\n" +
            "    \"meta_state_code\": 1009\n" +
            "  },\n" +
            "  {\n" +
            "    \"state\": \"New Jersey\",\n" +
            "    \"privacy_act\": \"New Jersey Data Privacy Law\",\n" +
            "    \"privacy_act_short\": \"NJDPL\",\n" +
            "    \"meta_state_code\": 1010\n" +
            "  },\n" +
            "  {\n" +
            "    \"state\": \"Tennessee\",\n" +
            "    \"privacy_act\": \"Tennessee Information Protection Act\",\n" +
            "    \"privacy_act_short\": \"TIPA\"\n" +
            "  },\n" +
            "  {\n" +
            "    \"state\": \"Minnesota\",\n" +
            "    \"privacy_act\": \"Minnesota Consumer Data Privacy Act\",\n" +
            "    \"privacy_act_short\": \"MCDPA\"\n" +
            "  },\n" +
            "  {\n" +
            "    \"state\": \"Maryland\",\n" +
            "    \"privacy_act\": \"Maryland Online Data Privacy Act\",\n" +
            "    \"privacy_act_short\": \"MODPA\"\n" +
            "  }\n" +
            "]";
    /**
     * Assigned in setBinding. Every view method below dereferences it, so it must be set before
     * onLayoutReady runs.
     */
    private PageWelcomeBinding binding;
    /**
     * Filled by addPermissionGroups in the order phone, call log, contacts. Each inner list goes
     * to the system as one request, so one permission dialog sequence covers one list.
     */
    private ArrayList<ArrayList<String>> permissionGroups = new ArrayList<>();
    /**
     * Index of the next group to request. It is incremented right after each request, so with
     * three groups it reaches 3 after the last one, and the next call then goes to moveNext.
     */
    private int groupIndex = 0;
    /**
     * Read in onRequestPermissionsResult to decide whether to continue the chain. finishResultFlow
     * clears it before continuing the chain itself.
     */
    private boolean resultPending = false;
    /**
     * Link text between the first pair of ### markers in welcome_terms, filled by parseLinkTags.
     * onLinkClicked compares tapped tags against it.
     */
    private String privacyLinkTag = "";
    /**
     * Link text between the second pair of ### markers in welcome_terms, filled by parseLinkTags.
     */
    private String eulaLinkTag = "";
    /**
     * Becomes true once the privacy or EULA link is tapped. Other code can read it through
     * getLinkClicked.
     */
    private boolean linkClicked;
    /**
     * Holds the time of the last onPause, not of a resume. finishResultFlow subtracts it from the
     * current time.
     */
    private long lastResumeTime = 0;
    /**
     * Comes from the fragment arguments in onCreate. Every WelcomePageHelper visibility and group
     * check receives it.
     */
    private ArrayList<OptinPermission> extraPermissions = new ArrayList();
    /**
     * The launcher has to be registered while the fragment is being constructed, so it is a field
     * initializer. Any result it delivers goes to onActivityResultReceived.
     */
    private final ActivityResultLauncher activityResultLauncher =
            registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                    this::onActivityResultReceived);
    /**
     * Assigned at the start of onLayoutReady. trackIntroShown and the permission result handling
     * call markScreenViewed on it, so those must run after that assignment.
     */
    private PreferencesManager preferencesManager;

    /**
     * Hides views not relevant to what permissions might be granted or not if all permissions
     * is granted for contacts then the views containing the information related to why the app
     * is asking contacts that entire column would be hidden. etc...
     */
    private void setupViewsVisibility() {
        // A pending consent update hides the terms text and both legal links. This runs after
        // onLayoutReady has already made those links visible, so it overrides that choice.
        if (Utils.isConsentUpdatePending(getOptinActivity())) {
            Log.d(TAG, "setupViewsVisibility: Terms accepted");
            binding.content4Tv.setVisibility(View.GONE);
            binding.legislation1Tv.setVisibility(View.GONE);
            binding.legislation2Tv.setVisibility(View.GONE);
        }

        // Hides the "more info" link and the body text that explain contacts.
        if (!WelcomePageHelper.shouldShowContactsPage(getOptinActivity(), extraPermissions)) {
            Log.d(TAG, "setupViewsVisibility: Should not show contacts");
            binding.contentMore2Tv.setVisibility(View.GONE);
            binding.content32Tv.setVisibility(View.GONE);
        }

        // content22Tv carries the phone text or the call log text. It is hidden only when neither
        // the phone group nor the call log group applies.
        if (!WelcomePageHelper.shouldShowCallLogPage(getOptinActivity(), extraPermissions) && !WelcomePageHelper.shouldShowPhonePage(getOptinActivity(), extraPermissions)) {
            Log.d(TAG, "setupViewsVisibility: Should not show phone");
            binding.contentMore1Tv.setVisibility(View.GONE);
            binding.content22Tv.setVisibility(View.GONE);
        }

        // The intro line stays visible as long as at least one of the three permission sections
        // applies.
        if (!WelcomePageHelper.shouldShowContactsPage(getOptinActivity(), extraPermissions) && !WelcomePageHelper.shouldShowPhonePage(getOptinActivity(), extraPermissions) && !WelcomePageHelper.shouldShowCallLogPage(getOptinActivity(), extraPermissions)) {
            Log.d(TAG, "setupViewsVisibility: Should not show call log");
            binding.content1Tv.setVisibility(View.GONE);
        }
    }

    /**
     * Fragments need a public no-argument constructor so the system can recreate them. Arguments
     * are attached through newInstance instead.
     */
    public WelcomePage() {
    }

    @Override
    protected void setBinding(Object viewBinding) {
        // A binding of any other type is ignored, and the field keeps its previous value.
        if (viewBinding instanceof PageWelcomeBinding) {
            binding = (PageWelcomeBinding) viewBinding;
        }
    }

    /**
     * Sets up click listeners, links, legislation texts and the permission groups of this page.
     *
     * @param root is this Fragment's root view
     */
    @Override
    protected void onLayoutReady(View root) {
        // Must come first: trackIntroShown, called below, uses this field through
        // markScreenViewed.
        preferencesManager = PreferencesManager.getInstance(requireActivity());
        binding.contentMore1Tv.setOnClickListener(this::onMorePhoneClicked);

        binding.contentMore2Tv.setOnClickListener(this::onMoreContactsClicked);

        if (getOptinActivity() != null) {

            // Each model pairs the ### marker with a URL from PreferencesManager and a name
            // string. Utils.linkifyModels uses these to turn the marked spans of content4 into
            // links that call onLinkClicked.
            LinkifyModel privacyLinkModel = new LinkifyModel("###",
                    PreferencesManager.getInstance(getContext()).getPrivacyPolicyUrl(),
                    "optin_more_info_privacy");
            LinkifyModel eulaLinkModel = new LinkifyModel("###",
                    PreferencesManager.getInstance(getContext()).getEulaUrl(),
                    "optin_more_info_eula");

            // The raw layout text, still containing the markers, is read before setText replaces
            // it with the linked version.
            String content4 = binding.content4Tv.getText().toString();

            SpannableStringBuilder spannable = Utils.linkifyModels(
                    getOptinActivity(), this::onLinkClicked, content4, false,
                    privacyLinkModel, eulaLinkModel);

            binding.content4Tv.setText(spannable);
            // LinkMovementMethod is required for clickable spans to react to taps. The transparent
            // highlight removes the colored flash on a tap.
            binding.content4Tv.setMovementMethod(LinkMovementMethod.getInstance());
            binding.content4Tv.setHighlightColor(Color.TRANSPARENT);

            // A CCPA region gets two fixed links, one to the limit-data screen and one to the
            // California do-not-sell screen. The "first" events are sent only in the first flow.
            if (Utils.isCcpaRegion(getOptinActivity())) {
                if (isFirstFlow()) {
                    OptinLogger.logEvent(getOptinActivity(), "optin_ccpa_shown_first");
                    OptinLogger.logEvent(getOptinActivity(), "optin_cpra_shown_first");
                }
                OptinLogger.logEvent(getOptinActivity(), "optin_ccpa_shown");
                OptinLogger.logEvent(getOptinActivity(), "optin_cpra_shown");
                binding.legislation1Tv.setVisibility(View.VISIBLE);
                binding.legislation1Tv.setOnClickListener(this::onLegislationInfoClicked);
                binding.legislation2Tv.setVisibility(View.VISIBLE);
                binding.legislation2Tv.setOnClickListener(this::onCaliforniaClicked);
            } else if (Utils.isUsRegion(getOptinActivity())) {
                List legislations = loadLegislation();
                if (legislations != null && legislations.size() > 0) {
                    String legislationText = getString(R.string.us_legislation_link);
                    binding.legislation1Tv.setText(legislationText);
                    binding.legislation1Tv.setVisibility(View.VISIBLE);
                    // The lambda captures the list loaded here, so a tap reuses it instead of
                    // reading remote config again.
                    binding.legislation1Tv.setOnClickListener(v -> onUsLegislationClicked(legislations, v));
                }
            }
        }
        // The order of these calls matters for content22Tv. addPermissionGroups may set it to the
        // call log text, setupTexts resets it, and applyColors writes it last with the configured
        // phone body text, so that value wins.
        if (getOptinActivity() != null) {
            addPermissionGroups();
            binding.contentAcceptBtn.setOnClickListener(this::onAcceptClicked);
            trackIntroShown();
            setupViewsVisibility();
            registerBackStackListener();
            setupTexts();
            applyColors();
            setThemeImageVisibility(View.VISIBLE);
            parseLinkTags();
        }
    }

    /**
     * @return the layout id of this page's layout view
     */
    @Override
    protected int getLayoutId() {
        return R.layout.page_welcome;
    }

    /**
     * @return true if this fragment should be displayed
     */
    @Override
    public boolean shouldShow(OptinActivity optinActivity, ArrayList<OptinPermission> extraPermissions) {
        // Visibility depends only on WelcomePageHelper. The fragment's own state plays no part.
        return WelcomePageHelper.shouldShowWelcomePage(optinActivity, extraPermissions);
    }

    public boolean getLinkClicked() {
        return linkClicked;
    }

    @Override
    public void notifyPagesChanged() {

    }

    /**
     * @param requestCode is the request code result that has been returned
     * @param resultCode  is the result code that has been returned
     * @param data        is data that can be returned (from startActivityForResult etc...)
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results from the older startActivityForResult path also end in finishResultFlow, so this
        // route continues the permission chain just as the launcher route does.
        super.onActivityResult(requestCode, resultCode, data);
        Log.d(TAG, "onActivityResult: reqCode=" + requestCode + ", resultCode=" + resultCode);
        finishResultFlow();
    }

    /**
     * An activity result arrives before onResume, so finishResultFlow measures from the moment the
     * page left for the request: an answer within 200 ms came without the system showing a dialog.
     */
    @Override
    public void onPause() {
        super.onPause();
        lastResumeTime = System.currentTimeMillis();
    }

    /**
     * Is called by OS when page is created
     *
     * @param savedInstanceState is the saved instance state of this page
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Android 13 (TIRAMISU) added a typed overload of getParcelableArrayList. Older versions
        // use the untyped call. The key matches the one newInstance writes.
        if (getArguments() != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                extraPermissions = getArguments().getParcelableArrayList("bundle_extra_permissions", OptinPermission.class);

            } else {
                extraPermissions = getArguments().getParcelableArrayList("bundle_extra_permissions");
            }
        }
        super.onCreate(savedInstanceState);
    }

    /**
     * Is called when a permission request is done through OS
     *
     * @param requestCode  is the request code result
     * @param permissions  is the list of Strings containing what permissions was requested through OS
     * @param grantResults is the list of grant results containing what permission was accepted or not
     *                     from descriptor grantResults[] matches what is in permissions[]
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        Log.d(TAG, "onRequestPermissionsResult requestCode = " + requestCode + ",\n" +
                "permissions = " + Arrays.toString(permissions) + ",\n" +
                "grantResults = " + Arrays.toString(grantResults)
        );


        // Cleared for any request code, before the code is checked.
        awaitingPermission = false;

        // Only the code used by requestNextPermissions is handled. Answers to any other code leave
        // groupIndex alone and do not continue the chain.
        if (requestCode == 2801) {

            Log.d(TAG, "onRequestPermissionsResult: shouldShowRequestPermissionRationale = " + ActivityCompat.shouldShowRequestPermissionRationale(getOptinActivity(), Manifest.permission.READ_PHONE_STATE));
            // Walks every permission in the answered group. Only READ_PHONE_STATE, READ_CONTACTS
            // and READ_CALL_LOG produce stats, so CALL_PHONE, WRITE_CONTACTS and the rest pass
            // through silently.
            for (int x = 0; x < permissions.length; x++) {
                String permission = permissions[x];

                if (Manifest.permission.READ_PHONE_STATE.equalsIgnoreCase(permission)) {
                    // The grant is read from checkSelfPermission rather than grantResults[x], so
                    // the stats reflect the current state of the permission.
                    if (ContextCompat.checkSelfPermission(getOptinActivity(), permission) ==
                            PackageManager.PERMISSION_GRANTED) {
                        Log.d(TAG, "onRequestPermissionsResult: StatConstants.optin_web_phone_accept");
                        OptinLogger.logEvent(getOptinActivity(), "optin_permission_phone_accepted");
                        sendStat("optin_notification_phone_accepted");
                        sendFirstStat("optin_notification_phone_accepted_first");
                        getOptinActivity().sendFirebaseEvent("optin_permission_phone_accepted");
                        // The "_first" variants are sent when this is the first flow or when
                        // Utils.shouldShowPromptFor allows it for this screen key.
                        if (isFirstFlow() || Utils.shouldShowPromptFor("phone_state_screen_viewed", getOptinActivity())) {
                            Log.d(TAG, "onRequestPermissionsResult: StatConstants.first_phone_accept");
                            getOptinActivity().sendFirstStat("optin_permission_phone_accepted_first");
                            getOptinActivity().sendFirebaseEvent("optin_permission_phone_accepted_first");
                        }
                        Utils.sendFirebaseEvent(getOptinActivity(), "cdo_phone_accepted", "phone " +
                                "permission accepted in optin");
                        sendPermissionStat(Manifest.permission.READ_PHONE_STATE,
                                PackageManager.PERMISSION_GRANTED);
                    } else {
                        Log.d(TAG, "onRequestPermissionsResult: StatConstants.optin_web_phone_deny");
                        // After a denial, a true rationale means the system will still show the
                        // dialog next time, so this counts as a plain denial. False means the user
                        // chose not to be asked again, which is logged as "neverask".
                        if (shouldShowRequestPermissionRationale(Manifest.permission.READ_PHONE_STATE)) {
                            OptinLogger.logEvent(getOptinActivity(), "optin_permission_phone_denied");
                            sendStat("optin_notification_phone_denied");
                            // Stores a key such as
                            // "WelcomePage_android.permission.READ_PHONE_STATE". It is set only
                            // for a plain denial, not for never-ask.
                            getPreferencesManager().setUserDismissed(WelcomePage.class.getSimpleName() + "_" + Manifest.permission.READ_PHONE_STATE);
                            getOptinActivity().setBackHandled(true);
                            sendPermissionStat(Manifest.permission.READ_PHONE_STATE, 1);
                        } else {
                            OptinLogger.logEvent(getOptinActivity(), "optin_permission_phone_neverask");
                            sendStat("optin_notification_phone_neverask");
                            sendPermissionStat(Manifest.permission.READ_PHONE_STATE, 2);
                        }
                    }
                    // The screen is marked viewed whether the permission was granted or denied.
                    preferencesManager.markScreenViewed("phone_state_screen_viewed");
                } else if (Manifest.permission.READ_CONTACTS.equalsIgnoreCase(permission)) {
                    if (ContextCompat.checkSelfPermission(getOptinActivity(), permission) ==
                            PackageManager.PERMISSION_GRANTED) {
                        Log.d(TAG, "onRequestPermissionsResult: StatConstants.optin_web_contacts_accept");
                        OptinLogger.logEvent(getOptinActivity(), "optin_permission_contacts_accepted");
                        sendStat("optin_notification_contacts_accepted");
                        sendFirstStat("optin_notification_contacts_accepted_first");
                        if (isFirstFlow() || Utils.shouldShowPromptFor("contacts_screen_viewed", getOptinActivity())) {
                            Log.d(TAG, "onRequestPermissionsResult: StatConstants.first_contacts_accept");
                            getOptinActivity().sendFirstStat("optin_permission_contacts_accepted_first");
                            getOptinActivity().sendFirebaseEvent("optin_permission_contacts_accepted_first");
                        }
                        Utils.sendFirebaseEvent(getOptinActivity(), "cdo_read_contacts_accepted", "read " +
                                "contacts permission accepted in optin");
                        sendPermissionStat(Manifest.permission.READ_CONTACTS,
                                PackageManager.PERMISSION_GRANTED);
                    } else {
                        Log.d(TAG, "onRequestPermissionsResult: StatConstants.optin_web_contacts_deny");
                        if (shouldShowRequestPermissionRationale(Manifest.permission.READ_CONTACTS)) {
                            OptinLogger.logEvent(getOptinActivity(), "optin_permission_contacts_denied");
                            sendStat("optin_notification_contacts_denied");
                            getPreferencesManager().setUserDismissed(WelcomePage.class.getSimpleName() + "_" + Manifest.permission.READ_CONTACTS);
                            getOptinActivity().setBackHandled(true);
                            sendPermissionStat(Manifest.permission.READ_CONTACTS, 1);
                        } else {
                            OptinLogger.logEvent(getOptinActivity(), "optin_permission_contacts_neverask");
                            sendStat("optin_notification_contacts_neverask");
                            sendPermissionStat(Manifest.permission.READ_CONTACTS, 2);
                        }
                    }
                    preferencesManager.markScreenViewed("contacts_screen_viewed");
                } else if (Manifest.permission.READ_CALL_LOG.equalsIgnoreCase(permission)) {
                    if (ContextCompat.checkSelfPermission(getOptinActivity(), permission) ==
                            PackageManager.PERMISSION_GRANTED) {
                        Log.d(TAG, "onRequestPermissionsResult: StatConstants.");
                        OptinLogger.logEvent(getOptinActivity(), "optin_permission_calllog_accepted");
                        sendStat("optin_notification_calllog_accepted");
                        sendFirstStat("optin_notification_calllog_accepted_first");
                        if (isFirstFlow() || Utils.shouldShowPromptFor("call_log_screen_viewed", getOptinActivity())) {
                            Log.d(TAG, "onRequestPermissionsResult: StatConstants.FIRST_CALLLOG_ACCEPT");
                            getOptinActivity().sendFirstStat("optin_permission_calllog_accepted_first");
                            getOptinActivity().sendFirebaseEvent("optin_permission_calllog_accepted_first");
                        }
                        Utils.sendFirebaseEvent(getOptinActivity(), "cdo_read_call_log_accepted", "read " +
                                "call permission accepted in optin");
                        sendPermissionStat(Manifest.permission.READ_CALL_LOG,
                                PackageManager.PERMISSION_GRANTED);
                    } else {
                        Log.d(TAG, "onRequestPermissionsResult: StatConstants.");
                        if (shouldShowRequestPermissionRationale(Manifest.permission.READ_CALL_LOG)) {
                            OptinLogger.logEvent(getOptinActivity(), "optin_permission_calllog_denied");
                            sendStat("optin_notification_calllog_denied");
                            getPreferencesManager().setUserDismissed(WelcomePage.class.getSimpleName() + "_" + Manifest.permission.READ_CALL_LOG);
                            getOptinActivity().setBackHandled(true);
                            sendPermissionStat(Manifest.permission.READ_CALL_LOG, 1);
                        } else {
                            OptinLogger.logEvent(getOptinActivity(), "optin_permission_calllog_neverask");
                            sendStat("optin_notification_calllog_neverask");
                            sendPermissionStat(Manifest.permission.READ_CALL_LOG, 2);
                        }
                    }
                    preferencesManager.markScreenViewed("call_log_screen_viewed");
                }
            }

            Log.d(TAG, "onRequestPermissionsResult: welcomeReqFirst = " + getPreferencesManager().isWelcomeRequested() + ", sholdShowRationale =  " + ActivityCompat.shouldShowRequestPermissionRationale(getOptinActivity(), Manifest.permission.READ_PHONE_STATE));
            // If an activity result is still expected, finishResultFlow will continue the chain
            // instead, so the next group is not asked twice.
            if (!resultPending) {
                requestNextPermissions();
            }
        }
    }

    /**
     * @return indicate if system should do a default back press.
     * False should be returned if a custom back implementation has taken place.
     */
    @Override
    public boolean onBackPressed() {
        // Returning false lets the default back handling run. Returning true after showing the
        // exit dialog consumes the press.
        Log.d(TAG, "back: ");
        // Check if terms are already accepted
        if (Utils.isConsentUpdatePending(getContext())) {
            return false;
        }

        // Display app exit dialog
        showExitDialog();
        return true;
    }

    @Override
    public String getPageTag() {
        return TAG;
    }

    public void setLinkClicked(boolean linkClick) {
        linkClicked = linkClick;
    }

    private void showExitDialog() {
        // ExitDialog style without a title bar. Its width is the screen width minus the value
        // Utils.dpToPx returns for 48, and its height wraps the content.
        final Dialog dialog = new Dialog(getOptinActivity(), R.style.ExitDialog);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);

        dialog.setContentView(LayoutInflater.from(getOptinActivity()).inflate(R.layout.dialog_exit, null));
        dialog.setCanceledOnTouchOutside(true);
        // getWindow can return null, so all window layout calls sit behind this check.
        if (dialog.getWindow() != null) {
            dialog.getWindow().setLayout(Utils.getScreenWidth(getOptinActivity()) - Utils.dpToPx(getOptinActivity(), 48), ViewGroup.LayoutParams.WRAP_CONTENT);
            dialog.getWindow().setGravity(Gravity.CENTER);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }
        Button positiveButton = dialog.findViewById(R.id.exit_dialog_button);
        TextView text = dialog.findViewById(R.id.exit_dialog_text);
        // Text colors come from the configured main body color rather than the layout.
        positiveButton.setTextColor(PreferencesManager.getInstance(getContext()).getBodyTextColorMain());
        text.setTextColor(PreferencesManager.getInstance(getContext()).getBodyTextColorMain());

        AppCompatImageView imgInfo = dialog.findViewById(R.id.exit_dialog_icon);
        imgInfo.setImageDrawable(Utils.tintDrawable(imgInfo.getDrawable(),
                getResources().getColor(R.color.exit_dialog_icon)));
        positiveButton.setOnClickListener(v -> {
            dialogBoxHandler(dialog, v);
        });

        // Returns true for every key, so the dialog consumes all key events. Back dismisses it and
        // other keys do nothing.
        dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog1, int keyCode, KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {
                    dialog.dismiss();
                }
                return true;
            }
        });

        dialog.show();
    }

    /**
     * Lambda expression for positive button click listener for dialog box
     *
     * @param dialog The dialog to dismiss
     * @param v      The clicked view
     */
    private static void dialogBoxHandler(Dialog dialog, View v) {
        dialog.dismiss();
    }

    private void moveNext() {
        Log.d(TAG, "moveNext()");
        // The theme image is hidden before the page switch. moveNextRequested and the stored
        // welcome flag are set before showNextPage is called.
        setThemeImageVisibility(View.INVISIBLE);
        binding.optinThemeImage.setVisibility(View.GONE);
        moveNextRequested = true;
        getPreferencesManager().setWelcomeRequested(true);
        getOptinActivity().showNextPage();
    }

    /**
     * Creates the WelcomePage fragment with the extra permissions bundle argument.
     */
    public static WelcomePage newInstance(ArrayList<OptinPermission> extraPermissions) {
        Bundle args = new Bundle();
        // Uses the same key that onCreate reads back.
        args.putParcelableArrayList("bundle_extra_permissions", extraPermissions);
        WelcomePage fragment = new WelcomePage();
        fragment.setArguments(args);
        return fragment;
    }

    private void verifyAcceptance() {
        Log.d(TAG, "verifyAcceptance: ");
        // This local variable shadows the field. Both PP and EULA are marked accepted before
        // ConsentHelper records the consent.
        PreferencesManager preferencesManager = PreferencesManager.getInstance(getOptinActivity());
        preferencesManager.setPpAccepted(true);
        preferencesManager.setEulaAccepted(true);

        ConsentHelper.acceptConsent(getOptinActivity());
    }

    private void verifyAcceptanceAndContinue() {
        // The callback hears about the permission request before any consent is recorded, and it
        // is skipped if no callback is set.
        OptinCallback callback = OptinApi.callback;
        if (callback != null) {
            callback.onPermissionRequested(OptinCallback.Screens.WELCOME_SCREEN);
        }
        // Consent and onAccepted happen only when no consent update is pending. In the pending
        // case the flow goes straight on to the stats and the permission chain.
        if (!Utils.isConsentUpdatePending(getOptinActivity())) {
           verifyAcceptance();
            OptinCallback acceptCallback = OptinApi.callback;
            if (acceptCallback != null) {
                acceptCallback.onAccepted();
            }
        }
        if (isFirstFlow() || Utils.shouldShowPromptFor("cta_eula_consent_first",
                getOptinActivity())) {
            getOptinActivity().sendFirstStat("optin_cta_consent_first");
            getOptinActivity().sendFirebaseEvent("optin_cta_consent_first");
            preferencesManager.markScreenViewed("cta_eula_consent_first");
        }
        Log.d(TAG, "layoutReady: PERMISSIONS list order: " + permissionGroups.toString());
        // Starts the chain at the current groupIndex. With no groups at all, this goes directly to
        // moveNext.
        requestNextPermissions();
    }

    private void onMorePhoneClicked(View v) {
        showMoreInfoPage(DIALOG_TYPES.PHONE);
        OptinLogger.logEvent(this.getOptinActivity(), "optin_more_info_phone");
        // The extra call log event is sent only when Utils.hasRequestedPermission reports
        // READ_CALL_LOG.
        if (Utils.hasRequestedPermission(getOptinActivity(), Manifest.permission.READ_CALL_LOG))
            OptinLogger.logEvent(this.getOptinActivity(), "optin_more_info_calllog");

    }

    private void onMoreContactsClicked(View v) {
        showMoreInfoPage(DIALOG_TYPES.CONTACTS);
        OptinLogger.logEvent(this.getOptinActivity(), "optin_more_info_contacts");
    }

    private void onActivityResultReceived(ActivityResult result) {
        // toString is wrapped in a try with an empty catch, so a failure while logging can never
        // stop finishResultFlow from running.
        try {
            Log.d(TAG, "result : " + result.toString());
        } catch (Exception e) {
        }
        finishResultFlow();
    }

    /*
    Builds the permission groups; the list order matters because we ask for each list of
    permissions one by one
     */
    private void addPermissionGroups() {
        // On an Android 8.0 (API 26) or later device that does not list PROCESS_OUTGOING_CALLS,
        // the phone group holds three entries: READ_PHONE_STATE, CALL_PHONE and
        // ANSWER_PHONE_CALLS.
        if (WelcomePageHelper.shouldShowPhonePage(getOptinActivity(), extraPermissions)) {
            ArrayList<String> phoneGroup = new ArrayList();
            phoneGroup.add(Manifest.permission.READ_PHONE_STATE);
            phoneGroup.add(Manifest.permission.CALL_PHONE);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                phoneGroup.add(Manifest.permission.ANSWER_PHONE_CALLS);
            }

            if (Utils.hasRequestedPermission(getOptinActivity(), Manifest.permission.PROCESS_OUTGOING_CALLS)) {
                phoneGroup.add(Manifest.permission.PROCESS_OUTGOING_CALLS);
            }

            permissionGroups.add(phoneGroup);
        }

        if (WelcomePageHelper.shouldShowCallLogPage(getOptinActivity(), extraPermissions)) {
            // The call log group needs both the helper check and the READ_CALL_LOG request. When
            // it is added, content22Tv switches to the call log text, though later setup calls
            // overwrite it.
            if (Utils.hasRequestedPermission(getOptinActivity(), Manifest.permission.READ_CALL_LOG)) {
                ArrayList<String> callLogGroup = new ArrayList();
                callLogGroup.add(Manifest.permission.READ_CALL_LOG);
                binding.content22Tv.setText(getString(R.string.welcome_call_log_content));
                permissionGroups.add(callLogGroup);
            }
        }

        // Contacts are asked last, with read and write in one request.
        if (WelcomePageHelper.shouldShowContactsPage(getOptinActivity(), extraPermissions)) {
            ArrayList<String> contactsGroup = new ArrayList();
            contactsGroup.add(Manifest.permission.READ_CONTACTS);
            contactsGroup.add(Manifest.permission.WRITE_CONTACTS);
            permissionGroups.add(contactsGroup);
        }
    }

    private void requestNextPermissions() {
        // Example with groups [phone, contacts]. Index 0 asks for phone and becomes 1; that answer
        // asks for contacts and the index becomes 2; the next answer finds 2 >= 2 and calls
        // moveNext.
        if (groupIndex >= permissionGroups.size()) {
            awaitingPermission = false;
            moveNext();
            return;
        }

        // Marked as waiting before the system dialog opens. onRequestPermissionsResult clears it.
        awaitingPermission = true;
        ArrayList<String> group = permissionGroups.get(groupIndex);
        String[] permissions = new String[group.size()];
        group.toArray(permissions);

        // Request stats are sent per group, keyed on one representative permission per group.
        if (group.contains(Manifest.permission.READ_PHONE_STATE)) {
            OptinLogger.logEvent(getOptinActivity(), "optin_permission_phone_requested");
            sendStat("optin_notification_phone_requested");
            sendFirstStat("optin_notification_phone_shown_first");
        }

        if (group.contains(Manifest.permission.READ_CONTACTS)) {
            OptinLogger.logEvent(getOptinActivity(), "optin_permission_contact_requested");
            sendStat("optin_notification_contacts_requested");
            sendFirstStat("optin_notification_contacts_shown_first");
        }

        if (group.contains(Manifest.permission.READ_CALL_LOG)) {
            OptinLogger.logEvent(getOptinActivity(), "optin_permission_calllog_requested");
            sendStat("optin_notification_calllog_requested");
            sendFirstStat("optin_notification_calllog_shown_first");
        }

        // The request runs asynchronously. The index moves on right away, so by the time the
        // answer arrives, groupIndex already points at the following group.
        requestPermissions(permissions, 2801);
        groupIndex++;
    }

    private void finishResultFlow() {
        // Clearing the flag first means a later permission answer may continue the chain on its
        // own.
        resultPending = false;
        if (!WelcomePageHelper.isDefaultSmsApp(getOptinActivity())) {
            // The check is skipped when this app is the default SMS app. Example: paused at 10000
            // ms and answered at 10150 ms gives 150, which is below 200, so never_ask_again_role
            // is stored as true.
            if (System.currentTimeMillis() - lastResumeTime < 200) {
                PreferenceManager.getDefaultSharedPreferences(getOptinActivity()).edit()
                        .putBoolean("never_ask_again_role", true).apply();
            }
        }
        requestNextPermissions();
    }

    /**
     * Disables the accept button and continues with the consent and the permission requests
     */
    private void onAcceptClicked(View v) {
        // Disabling the button keeps a second tap from running verifyAcceptanceAndContinue again
        // and skipping ahead through the groups.
        binding.contentAcceptBtn.setEnabled(false);
        verifyAcceptanceAndContinue();
    }

    private void onUsLegislationClicked(List legislations, View v) {
        showLegislationSheet(legislations);
    }

    private void onCaliforniaClicked(View v) {
        // Opens do-not-sell with a fixed California entry, using the same state, short name and
        // code 1000 as the California entry in the fallback JSON.
        OptinApi.Legality.openDoNotSellMyData(getContext(), new USLegislation(
                "California", getString(R.string.california_privacy_act), "CCPA", 1000));
    }

    private void onLegislationInfoClicked(View v) {
        OptinApi.Legality.openCpraLimitData(getContext());
    }

    private void onLinkClicked(String tag) {
        // Only taps on the privacy or EULA text set the flag. Other linked tags are ignored.
        if (tag.equals(privacyLinkTag) || tag.equals(eulaLinkTag)) {
            setLinkClicked(true);
        }
    }

    private void showMoreInfoPage(DIALOG_TYPES type) {
        // The theme image stays hidden while the info page is shown. The back stack listener makes
        // it visible again when the stack empties.
        setThemeImageVisibility(View.INVISIBLE);
        BaseInfoPage infoPage = null;
        // Any type other than CONTACTS falls back to the phone info page.
        switch (type) {
            case PHONE:
                infoPage = InfoPhonePage.newInstance();
                break;
            case CONTACTS:
                infoPage = InfoContactsPage.newInstance();
                break;
            default:
                infoPage = InfoPhonePage.newInstance();
        }

        // The info page gets position 0 in this page's layout, the activity as its context, and
        // this page as its communicator before it is added.
        infoPage.setPosition(0, getPageLayout());
        infoPage.setContext(getOptinActivity());
        infoPage.setCommunicator(this);
        getOptinActivity().addPage(infoPage);
    }

    private Unit onLegislationSelected(USLegislation usLegislation) {
        OptinApi.Legality.openDoNotSellMyData(getContext(), usLegislation);
        // Returns null as the Unit value required by the sheet's Kotlin callback type.
        return null;
    }

    private void showLegislationSheet(List legislations) {
        // A null list opens nothing. The sheet is shown through the parent fragment manager with
        // no tag.
        if (legislations != null) {
            USLegislationSheet sheet = new USLegislationSheet(legislations,
                    this::onLegislationSelected);

            Log.d("CLICKEDUS0", "" + legislations.toString());

            sheet.show(getParentFragmentManager(), null);
        }
    }

    private void registerBackStackListener() {
        // Adds a listener each time it runs. When the back stack becomes empty, for example after
        // an info page is popped, the theme image shows again.
        getFragmentManager().addOnBackStackChangedListener(new FragmentManager.OnBackStackChangedListener() {
            @Override
            public void onBackStackChanged() {
                if (getFragmentManager() != null && getFragmentManager().getBackStackEntryCount() == 0) {
                    setThemeImageVisibility(View.VISIBLE);
                }
            }
        });
    }

    private void trackIntroShown() {
        Log.d(TAG, "checkPermissions " + permissionGroups.toString());

        // The call log intro event fires only when READ_CALL_LOG is requested, before the general
        // intro event.
        if (Utils.hasRequestedPermission(getOptinActivity(), Manifest.permission.READ_CALL_LOG)) {
            OptinLogger.logEvent(getOptinActivity(), "optin_screen_intro_shown_calllog");
        }

        OptinLogger.logEvent(getOptinActivity(), "optin_screen_intro_shown");
        // The consent "first" stats fire when consent is required or the prompt check allows them.
        // The screen is then marked viewed.
        if (Utils.isConsentRequired(getOptinActivity()) || Utils.shouldShowPromptFor("eula_screen_viewed", getOptinActivity())) {
            getOptinActivity().sendFirstStat("optin_screen_consent_shown_first");
            getOptinActivity().sendFirebaseEvent("optin_screen_consent_shown_first");
            preferencesManager.markScreenViewed("eula_screen_viewed");
        }
        sendStat("optin_notification_intro_shown");
    }

    private void setupTexts() {
        // Sets the default resource texts. applyColors later replaces the header and both body
        // texts with configured values.
        binding.content22Tv.setText(R.string.welcome_phone_content);
        binding.content32Tv.setText(R.string.welcome_contacts_content);
        binding.incHeaderTv.setText(getString(R.string.welcome_header));

        // Assumes content22Tv has a tag set in the layout, because toString is called on it
        // directly.
        Log.d(TAG, "View: " + binding.content22Tv.getTag().toString() +
                " String: " + binding.content22Tv.getText());
        Log.d(TAG, "View: " + binding.content32Tv.getId() +
                " String: " + binding.content32Tv.getText());
        Log.d(TAG, "View: " + binding.incHeaderTv.getId() +
                " String: " + binding.incHeaderTv.getText());
    }

    private void setThemeImageVisibility(int visibility) {
        binding.optinThemeImage.setVisibility(visibility);
    }

    private List loadLegislation() {
        try {
            // Remote config defaults come from the XML resource. The "us_legislation" key is
            // expected to hold a JSON array of legislation objects.
            FirebaseRemoteConfig mFirebaseRemoteConfig = FirebaseRemoteConfig.getInstance();

            // Set the default values from XML
            mFirebaseRemoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);

            // Read the configured legislation list
            String legislationStr = FirebaseRemoteConfig.getInstance().getString("us_legislation");

            // The TypeToken tells Gson to build USLegislation elements rather than generic maps,
            // although the method returns a raw List.
            Type t2 = TypeToken.getParameterized(List.class, USLegislation.class).getType();
            Gson gson = new GsonBuilder().create();
            List legislations = gson.fromJson(legislationStr, t2);

            // An empty or null parse falls back to the built-in list, and so does any exception in
            // the try block.
            if (legislations == null || legislations.size() == 0) {
                return loadDefaultLegislation();
            } else {
                return legislations;
            }

        } catch (Exception e) {
            return loadDefaultLegislation();
        }
    }

    private List loadDefaultLegislation() {
        // Parses the built-in JSON with the same element type as loadLegislation.
        Type t2 = TypeToken.getParameterized(List.class, USLegislation.class).getType();
        Gson gson = new GsonBuilder().create();
        List legislations = gson.fromJson(usLegislationJson, t2);
        return legislations;
    }

    private void parseLinkTags() {
        // Example: "Read ###Privacy Policy### and ###EULA###." After the first marker the text is
        // "Privacy Policy### and ###EULA###.", so privacyLinkTag becomes "Privacy Policy".
        // Skipping the second and third markers leaves "EULA###.", so eulaLinkTag becomes "EULA".
        String mainString = getString(R.string.welcome_terms);
        // With fewer than four markers the method returns early. Any tag not reached keeps its
        // earlier value.
        if (mainString.indexOf("###") == -1) {
            return;
        } else {
            mainString = mainString.substring(mainString.indexOf("###") + 3);

            if (mainString.indexOf("###") == -1) {
                return;
            } else {
                privacyLinkTag = mainString.substring(0, mainString.indexOf("###"));
                mainString = mainString.substring(mainString.indexOf("###") + 3);

                if (mainString.indexOf("###") == -1) {
                    return;
                } else {
                    mainString = mainString.substring(mainString.indexOf("###") + 3);
                    if (mainString.indexOf("###") == -1) {
                        return;
                    } else {
                        eulaLinkTag = mainString.substring(0, mainString.indexOf("###"));
                    }
                }
            }
        }
    }

    public void applyColors() {
        PreferencesManager pref = PreferencesManager.getInstance(getContext());
        // The header uses the first color in getHeaderColors. The phone and contacts bodies share
        // the second body text color.
        binding.incHeaderTv.setTextColor(pref.getHeaderColors().get(0));

        int regularTextColor = pref.getBodyTextColorSecond();
        binding.content22Tv.setTextColor(regularTextColor);
        binding.content32Tv.setTextColor(regularTextColor);

        binding.content1Tv.setTextColor(pref.getBodyTextColorMain());
        binding.content4Tv.setTextColor(pref.getBodyTextColorMain());

        binding.contentAcceptBtn.setTextColor(pref.getCtaTextColor());

        // Both "more info" links use the primary color so they read as tappable.
        int moreInfoTextColour = pref.getPrimaryColor();
        binding.contentMore1Tv.setTextColor(moreInfoTextColour);
        binding.contentMore2Tv.setTextColor(moreInfoTextColour);

        // Overwrites the header and both body texts set by setupTexts, so the configured values
        // are the ones shown.
        binding.incHeaderTv.setText(pref.getHeaderTextWelcome());
        Typeface headerFont = pref.getHeaderFont();
        binding.content1Tv.setTypeface(headerFont);
        binding.content22Tv.setText(pref.getPhonePermissionBodyText());
        binding.content32Tv.setText(pref.getContactsPermissionBodyText());
    }

    /**
     * Selects which info page showMoreInfoPage opens.
     */
    public enum DIALOG_TYPES {
        PHONE, CONTACTS
    }

}
