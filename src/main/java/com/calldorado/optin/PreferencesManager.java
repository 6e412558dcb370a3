/*
 * Persists the opt-in flow's settings in the private SharedPreferences file "optin_prefs" through
 * one shared instance, created on the first getInstance call and reused afterwards. Creating it
 * starts a Firebase Remote Config fetch when a FirebaseApp is registered. When the fetch
 * completes, values the server supplied for a fixed set of keys are copied into the same file, and
 * any registered listener is called whether or not the fetch succeeded. Getters read those keys
 * with local defaults, so a key the server never sent keeps its default or an earlier stored
 * value. Most other members are one-key setter and getter pairs for consent, screen and timing
 * state, plus text, color and font getters that fall back to app resources when nothing is stored;
 * a few methods use separate preference files named after their key.
 */
package com.calldorado.optin;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.graphics.Color;
import android.os.Build;
import android.util.Log;
import android.widget.ImageView;

import com.calldorado.optin.model.USLegislationMode;
import com.google.android.gms.tasks.Task;
import com.google.firebase.FirebaseApp;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigValue;

import java.util.ArrayList;

/**
 * Holds the optin preferences with getters and setters,
 * and copies some Firebase RemoteConfig values into them.
 */

public class PreferencesManager {

    private static final String logTag = PreferencesManager.class.getSimpleName();
    /**
     * The single shared instance, assigned only inside getInstance under the class lock and never
     * reset, so it lasts for the life of the process.
     */
    private static PreferencesManager instance;
    /**
     * Backing file opened once in the constructor; nearly every getter and setter uses it, and the
     * remote-config copy writes into it under the same key names the getters read.
     */
    private final SharedPreferences prefs;

    /**
     * Null until fetchRemoteConfig runs, and it stays null when no FirebaseApp is registered;
     * while it is null, setPreferenceFromFirebase returns without writing.
     */
    private FirebaseRemoteConfig remoteConfig;

    /**
     * Type tags passed to setPreferenceFromFirebase to choose the typed put; they are compared
     * with equals, so any other tag writes nothing.
     */
    String booleanType = "boolean";
    String longType = "long";
    String stringType = "string";

    /**
     * Read only when a fetch completes, so a listener set after completion gets no call for that
     * fetch; because the fetch starts inside the constructor, a caller can register only after it
     * has begun.
     */
    private FirebaseRemoteConfigListener remoteConfigListener = null;
    /**
     * Context from the first getInstance call; later calls with another context still use this one
     * for resources, labels and the per-key preference files.
     */
    private Context context;

    // private constructor for singleton
    private PreferencesManager(Context context) {
        this.context = context;
        // Assigned before initRemoteConfig so prefs is ready when the fetch completion copies
        // remote values into it.
        this.prefs = context.getSharedPreferences("optin_prefs", Context.MODE_PRIVATE);
        initRemoteConfig(context);
    }

    /**
     * Synchronized so two threads making the first call still create only one instance; the
     * context argument of any later call is ignored.
     */
    public static synchronized PreferencesManager getInstance(Context context) {
        if(instance == null) instance = new PreferencesManager(context);
        return instance;
    }

    // private setter/getter methods

    private void setPreferenceFromFirebase(String key, String type){
        // Copies one remote value into prefs under the same key, using the type tag to pick
        // putBoolean, putString or putLong.
        if(remoteConfig == null) return;
        FirebaseRemoteConfigValue value = remoteConfig.getValue(key);
        // Only values that came from the fetched server config are stored; a default or static
        // value is skipped, so the getter's local default, or a value stored before, stays in
        // force.
        if(value.getSource() != FirebaseRemoteConfig.VALUE_SOURCE_REMOTE) {
            Log.d(logTag, "setFirebasePreference: key does NOT exist in firebase: " + key);
            return;
        }
        Log.d(logTag, "setFirebasePreference: key exists in firebase: " + key + " = " + value.asString());
        // Each branch opens its own editor and calls apply(); SharedPreferences updates its
        // in-memory copy at once and writes to disk in the background, so getters see the new
        // value immediately.
        if(type.equals(booleanType)) {
            this.prefs.edit().putBoolean(key, value.asBoolean()).apply();
        } else if(type.equals(stringType)) {
            this.prefs.edit().putString(key, value.asString()).apply();
            Log.d(logTag, "saveConfigFromFirebase: " + key + " " + value.asString());
        } else if(type.equals(longType)) {
            this.prefs.edit().putLong(key, value.asLong()).apply();
        }
    }
    private void initRemoteConfig(Context context) {
        // A fetch is started only when a FirebaseApp is registered. Otherwise no instance is
        // obtained, so the stored preferences keep their earlier values and the listener is not
        // called from here.
        if (FirebaseApp.getApps(context).isEmpty()) {
            Log.e(logTag, "CdoRemoteConfig not starting because Firebase has not been initialized in the app");
        } else {
            fetchRemoteConfig();
        }
    }

    /**
     * Takes the default Remote Config instance, sets a minimum fetch interval of 28800 s (8
     * hours), then starts fetchAndActivate; the result is handled later in onFetchComplete. Being
     * package-visible, it can be called again from this package, which replaces remoteConfig and
     * registers a fresh completion callback.
     */
    void fetchRemoteConfig() {

        this.remoteConfig = FirebaseRemoteConfig.getInstance();
        if (this.remoteConfig == null) {
            return;
        }

        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(28800)
                .build();

        this.remoteConfig.setConfigSettingsAsync(configSettings);
        // The lambda forwards the finished task so onFetchComplete runs against this instance's
        // prefs and listener.
        this.remoteConfig.fetchAndActivate()
                .addOnCompleteListener(task2 -> onFetchComplete(task2));

    }
    /**
     * On success copies nine known keys, each with its expected type; on failure only logs the
     * exception and leaves stored values untouched. In both cases the listener, if set, is called
     * afterwards, so the callback signals that the fetch finished, not that new values arrived.
     */
    private void onFetchComplete(Task task) {
        if (task.isSuccessful()) {
            Log.d(logTag, "onComplete: SUCEESS");
            // Each key string here must match the key its getter reads, for example
            // firebase_screens_order_q feeds getScreensOrder on API 29 and above; renaming one
            // side alone leaves the remote value unread.
            setPreferenceFromFirebase("firebase_should_send_notification", booleanType);
            setPreferenceFromFirebase("firebase_screens_order", stringType);
            setPreferenceFromFirebase("firebase_screens_order_q", stringType);
            setPreferenceFromFirebase("firebase_overlay_tutorial_delay_ms", longType);
            setPreferenceFromFirebase("firebase_reoptin_interval_hours", longType);
            setPreferenceFromFirebase("firebase_optin_transition_animation", longType);
            setPreferenceFromFirebase("firebase_notification_interval_hours", longType);
            setPreferenceFromFirebase("optin_overlay_forced", booleanType);
            setPreferenceFromFirebase("firebase_optin_overlay_a11_strategy", longType);

        } else {
            Log.d(logTag, "onComplete: Not successful " + task.getException());
        }
        // Called after the copy so a listener that reads the getters sees the values just stored.
        if (remoteConfigListener != null){
            remoteConfigListener.onConfigReady();
        }

    }

    /**
     * Completion callback for a remote-config fetch; package-private, so only code in this package
     * can implement or register it.
     */
    interface FirebaseRemoteConfigListener {
        void onConfigReady();
    }

    // public setters / getters

    public String getEulaUrl() {
        return prefs.getString("eula_url", "https://legal.vendor.example/end-user-license-agreement/");
    }

    public void setEulaUrl(String eulaUrl) {
        prefs.edit().putString("eula_url", eulaUrl).apply();
    }

    public String getPrivacyPolicyUrl() {
        return prefs.getString("privacy_policy_url", "https://legal.vendor.example/privacy-policy/");
    }

    public void setPrivacyPolicyUrl(String ppUrl) {
        prefs.edit().putString("privacy_policy_url", ppUrl).apply();
    }

    public void enableTestMode() {
        // Sets the flag to true only; isTestModeEnabled reads it back with default false.
        prefs.edit().putBoolean("test_mode_enabled", true).apply();
    }

    public boolean isTestModeEnabled() {
        return prefs.getBoolean("test_mode_enabled", false);
    }

    public USLegislationMode getTestLegislation() {
        // The mode is stored as its toString() form and parsed back by
        // USLegislationMode.Companion.fromString; with nothing stored, NONE's string form is
        // parsed.
        return USLegislationMode.Companion.fromString(prefs.getString("test_legislation", USLegislationMode.NONE.toString()));
    }

    public void setTestLegislation(USLegislationMode mode) {
        prefs.edit().putString("test_legislation", mode.toString()).apply();
    }

    public void setBooleanPref(String key, boolean value) {
        // Writes into a separate preferences file named after the key, not into optin_prefs, so
        // only getBooleanPref sees it; key "x" stores boolean "x" in file "x".
        context.getSharedPreferences(key, Context.MODE_PRIVATE).edit().putBoolean(key, value).apply();
    }

    public boolean getBooleanPref(String key) {
        // Reads from the per-key file written by setBooleanPref; false when the key was never set
        // there.
        return context.getSharedPreferences(key, Context.MODE_PRIVATE).getBoolean(key, false);
    }

    /**
     * Turns the comma-separated remote order into page names. On API 29+ with nothing stored,
     * "welcome,overlay,notification,location,chinese" yields WelcomePage, OverlayPage,
     * NotificationPage, FullScreenIntentPage, LocationPage, ChinesePage: six entries from five
     * tokens.
     */
    public ArrayList<String> getScreensOrder() {
        ArrayList<String> ret = new ArrayList<>();
        String order;
        // API 29 (Q) and above read a separate remote key and have a different default order from
        // older releases.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            order = prefs.getString("firebase_screens_order_q", "welcome,overlay,notification,location,chinese");
        } else {
            order = prefs.getString("firebase_screens_order","welcome,location,chinese,overlay,notification" );
        }
        // split does not trim, so a token with spaces or other casing reaches default and is
        // dropped; an empty stored string gives one empty token and so an empty list; a repeated
        // token adds its page again.
        String[] pagesSplit = order.split(",");
        for (String page : pagesSplit) {
            switch (page) {
                case "overlay":
                    ret.add("OverlayPage");
                    break;
                case "notification":
                    // One token expands to two pages, so the list can be longer than the number of
                    // tokens.
                    ret.add("NotificationPage");
                    ret.add("FullScreenIntentPage");
                    break;
                case "welcome":
                    ret.add("WelcomePage");
                    break;
                case "location":
                    ret.add("LocationPage");
                    break;
                case "chinese":
                    ret.add("ChinesePage");
                    break;
                default:
                    break;
            }
        }
        return ret;
    }

    public boolean shouldSendNotification(){
        // Defaults to true, so this returns true until the remote key supplies false.
        return prefs.getBoolean("firebase_should_send_notification", true);
    }

    public void setRemoteConfigListener(FirebaseRemoteConfigListener listener) {
        // Replaces any earlier listener; passing null stops later callbacks.
        this.remoteConfigListener = listener;
    }

    public static String getAppName(Context context) {
        // A non-zero labelRes is resolved through the context; with zero, the plain label text
        // from the application info is used.
        ApplicationInfo applicationInfo = context.getApplicationInfo();
        int stringId = applicationInfo.labelRes;
        return stringId == 0 ? applicationInfo.nonLocalizedLabel.toString() : context.getString(stringId);
    }

    public long getOptinShownTimestamp() {
        Log.d(logTag, "getOptinShownTimestamp: " + prefs.getLong("optin_shown_timestamp", 0));
        // Epoch milliseconds, as compared with System.currentTimeMillis below; 0 when never set.
        return prefs.getLong("optin_shown_timestamp", 0);
    }

    public void setOptinShownTimestamp(long timestamp) {
        prefs.edit().putLong("optin_shown_timestamp", timestamp).apply();
    }

    private long getReoptinIntervalHours() {
        Log.d(logTag, "getReoptinIntervalHours: " + prefs.getLong("firebase_reoptin_interval_hours", 0));
        // 0 hours until the remote key firebase_reoptin_interval_hours is copied in.
        return prefs.getLong("firebase_reoptin_interval_hours", 0);
    }

    /**
     * Whole hours since the opt-in was shown, compared with the remote interval. With an interval
     * of 4 and a timestamp 10,800,000 ms ago, the elapsed time is 3 hours and the result is false.
     * With no timestamp stored (0), elapsed hours count from the epoch, so the result is true for
     * any realistic interval.
     */
    public boolean isReoptinIntervalPast() {
        Log.d(logTag, "timeIntervalPast: hours past = " + (System.currentTimeMillis() - getOptinShownTimestamp()) / (60 * 60 * 1000));
        // 60 * 60 * 1000 = 3,600,000 ms per hour; integer division drops the remainder, so 3 h 59
        // min counts as 3 hours.
        return (System.currentTimeMillis() - getOptinShownTimestamp()) / (60 * 60 * 1000) >= getReoptinIntervalHours();
    }



    public void setNotificationSentTimestamp(long timestamp) {
        // Epoch milliseconds, read by isNotificationIntervalPast.
        prefs.edit().putLong("notification_sent_timestamp", timestamp).apply();
    }

    public long getNotificationSentTimestamp() {
        return prefs.getLong("notification_sent_timestamp", 0);
    }

    public long getNotificationIntervalHours() {
        // 0 until the remote key firebase_notification_interval_hours is copied in.
        return prefs.getLong("firebase_notification_interval_hours", 0);
    }

    /**
     * Same hour arithmetic as isReoptinIntervalPast, applied to the notification timestamp and
     * interval; with both left at their 0 defaults it returns true.
     */
    public boolean isNotificationIntervalPast() {
        Log.d(logTag, "timeIntervalPast: hours past = " + (System.currentTimeMillis() - getNotificationSentTimestamp()) / (60 * 60 * 1000));
        return (System.currentTimeMillis() - getNotificationSentTimestamp()) / (60 * 60 * 1000) >= getNotificationIntervalHours();

    }

    public boolean isFromNotification(){
        return this.prefs.getBoolean("fromNotification", false);
    }

    public  void setFromNotification (boolean fromNotification){
        this.prefs.edit().putBoolean("fromNotification", fromNotification).apply();
    }

    public void setWelcomeRequested(boolean welcomeRequested){
        prefs.edit().putBoolean("optin_welcome_requested", welcomeRequested).apply();
    }

    public boolean isWelcomeRequested(){
        return prefs.getBoolean("optin_welcome_requested", false);
    }

    public void setLocationRequested(boolean locationRequested){
        prefs.edit().putBoolean("optin_location_requested", locationRequested).apply();
    }

    public boolean isLocationRequested(){
        // This requested flag and the notification one default to true, while the welcome and
        // overlay flags default to false.
        return prefs.getBoolean("optin_location_requested", true);
    }

    public void setNotificationRequested(boolean notificationRequested){
        prefs.edit().putBoolean("optin_notification_requested", notificationRequested).apply();
    }

    public boolean isNotificationRequested(){
        return prefs.getBoolean("optin_notification_requested", true);
    }

    public void setEulaAccepted(boolean requested){
        prefs.edit().putBoolean("optin_eula_accepted", requested).apply();
    }

    public boolean isEulaAccepted(){
        return prefs.getBoolean("optin_eula_accepted", false);
    }

    public void setPpAccepted(boolean requested){
        prefs.edit().putBoolean("optin_pp_accepted", requested).apply();
    }

    public boolean isPpAccepted(){
        return prefs.getBoolean("optin_pp_accepted", false);
    }

    public void setOverlayRequested(boolean overlayRequested){
        prefs.edit().putBoolean("optin_overlay_requested", overlayRequested).apply();
    }

    public boolean isOverlayRequested(){
        return prefs.getBoolean("optin_overlay_requested", false);
    }

    public void setLocationConsentGiven(boolean given){
        prefs.edit().putBoolean("location_consent_given", given).apply();
    }

    public boolean isLocationConsentGiven(){
        return prefs.getBoolean("location_consent_given", false);
    }

    public void setLocationPermissionGiven(boolean given){
        prefs.edit().putBoolean("location_permission_given", given).apply();
    }

    public boolean isLocationPermissionGiven(){
        return prefs.getBoolean("location_permission_given", false);
    }

    public boolean isUserUpgraded(){
        return prefs.getBoolean("user_upgraded", false);
    }

    public void setUserUpgraded(boolean upgraded){
        prefs.edit().putBoolean("user_upgraded", upgraded).apply();
    }

    public boolean isOverlayForced() {
        // Copied from the remote key optin_overlay_forced; false until the server sets it.
        Log.d(logTag, "Forced Overlay" + prefs.getBoolean("optin_overlay_forced", false));
        return prefs.getBoolean("optin_overlay_forced", false);
    }

    public void setCpraActivityShown(){
        // These markers have setters that write only true: the CPRA and CCPA shown flags,
        // limit-use toggled, data-sell enabled first, don't-sale considered and limit-use enabled
        // first. Nothing in this class sets them back to false.
        prefs.edit().putBoolean("cpra_activity_shown", true).apply();
    }

    public boolean isCpraActivityShown(){
        return prefs.getBoolean("cpra_activity_shown", false);
    }

    public void setCcpaActivityShown(){
        prefs.edit().putBoolean("ccpa_activity_shown", true).apply();
    }

    public boolean isCcpaActivityShown(){
        return prefs.getBoolean("ccpa_activity_shown", false);
    }

    public void setSellMyInfoEnabled(boolean enabled){
        // Unlike the one-way markers, these setters take a value and can switch the flag back off.
        prefs.edit().putBoolean("sell_my_info_enabled", enabled).apply();
    }

    public boolean isSellMyInfoEnabled(){
        return prefs.getBoolean("sell_my_info_enabled", false);
    }

    public void setCpraLimitUseEnabled(boolean enabled){
        prefs.edit().putBoolean("cpra_limit_use_enabled", enabled).apply();
    }

    public boolean isCpraLimitUseEnabled(){
        return prefs.getBoolean("cpra_limit_use_enabled", false);
    }

    public void setCpraLimitUseToggled(){
        prefs.edit().putBoolean("cpra_limituse_toggled", true).apply();
    }

    public boolean isCpraLimitUseToggled(){
        return prefs.getBoolean("cpra_limituse_toggled", false);
    }

    public void setDataSellEnabledFirst(){
        prefs.edit().putBoolean("data_sell_enabled_first", true).apply();
    }

    public boolean isDataSellEnabledFirst(){
        return prefs.getBoolean("data_sell_enabled_first", false);
    }

    public void setCcpaDontsaleConsidered(){
        prefs.edit().putBoolean("ccpa_dontsale_considered", true).apply();
    }

    public boolean isCcpaDontsaleConsidered(){
        return prefs.getBoolean("ccpa_dontsale_considered", false);
    }

    public void setCpraLimitUseEnabledFirst(){
        prefs.edit().putBoolean("cpra_limit_use_enabled_first", true).apply();
    }

    public boolean isCpraLimitUseEnabledFirst(){
        return prefs.getBoolean("cpra_limit_use_enabled_first", false);
    }

    public void setConsentDialogUpdateShownFirst(boolean enabled) {
        prefs.edit().putBoolean("optin_consent_dialog_update_shown_first", enabled).apply();
    }

    public boolean isConsentDialogUpdateShownFirst() {
        // Defaults to true when never written, unlike the accepted-first flag below, which
        // defaults to false.
        return prefs.getBoolean("optin_consent_dialog_update_shown_first", true);
    }

    public long getOverlayTutorialDelayMs() {
        // 700 ms until the remote key firebase_overlay_tutorial_delay_ms is copied in.
        long time = prefs.getLong("firebase_overlay_tutorial_delay_ms", 700);
        return time;
    }

    public ImageView.ScaleType getImageScaleType(){
        // The stored string must be an exact ScaleType constant name such as CENTER_CROP;
        // Enum.valueOf throws IllegalArgumentException for anything else. FIT_CENTER is used when
        // nothing is stored.
        ImageView.ScaleType scaleType = ImageView.ScaleType.valueOf(prefs.getString("optinImageScaleType", ImageView.ScaleType.FIT_CENTER.toString()));
        return scaleType;
    }
    public long getOptinTransitionAnimation() {
        // 2 until the remote key firebase_optin_transition_animation is copied in; the value is
        // returned as stored.
        long time = prefs.getLong("firebase_optin_transition_animation", 2);
        return time;
    }

    public void setGlobalConsentId(int id){
        prefs.edit().putInt("global_consent_id", id).apply();
    }

    public int getGlobalConsentId(){
        // 0 when never set.
        return prefs.getInt("global_consent_id", 0);
    }

    /** The consent id the app last launched the opt-in with; it differs from the global one while an update waits. */
    public void setLatestConsentId(int id){
        prefs.edit().putInt("latest_consent_id", id).apply();
    }

    public int getLatestConsentId(){
        // 0 when never set, the same default as getGlobalConsentId, so the two read equal until
        // one of them is written.
        return prefs.getInt("latest_consent_id", 0);
    }

    public boolean isCtaChineseFirst(){
        // Kept in its own preferences file named like the key rather than in optin_prefs; defaults
        // to true.
        return context.getSharedPreferences("optin_cta_chinese_first", Context.MODE_PRIVATE).getBoolean("optin_cta_chinese_first", true);
    }

    public void setCtaChineseFirst(boolean enabled){
        context.getSharedPreferences("optin_cta_chinese_first", Context.MODE_PRIVATE).edit().putBoolean("optin_cta_chinese_first", enabled).apply();
    }

    public int getOptinCount(){
        return prefs.getInt("optin_count", 0);
    }

    public void incrementOptinCount(){
        // Read, then write; apply() updates the in-memory map at once, so calls made one after
        // another on one thread count 1, 2, 3 and so on.
        int count = prefs.getInt("optin_count", 0);
        prefs.edit().putInt("optin_count", count + 1).apply();
    }

    public boolean isConsentDialogUpdateAcceptedFirst(){
        return prefs.getBoolean("optin_consent_dialog_update_accepted_first", false);
    }

    public void setConsentDialogUpdateAcceptedFirst(boolean acceptedFirst){
        prefs.edit().putBoolean("optin_consent_dialog_update_accepted_first", acceptedFirst).apply();
    }
    public boolean isLocationScreenShown() {
        return prefs.getBoolean("optin_location_screen_shown", false);
    }

    public void setLocationScreenShown(boolean shown) {
        prefs.edit().putBoolean("optin_location_screen_shown", shown).apply();
    }
    public String getOverlayA11StrategyName() {
        // Maps the remote long to a name: 0 previous_version, 1 finger_constant, 2 animated, 3
        // search_constant. Any other value, including negatives, gives unknown. With nothing
        // stored the default 0 gives previous_version.
        long time = prefs.getLong("firebase_optin_overlay_a11_strategy", 0);
        if(time == 0) {
            return "previous_version";
        } else if(time == 1) {
            return "finger_constant";
        } else if(time == 2) {
            return "animated";
        } else if(time == 3) {
            return "search_constant";
        } else {
            return "unknown";
        }
    }
    public long getOverlayA11Strategy() {
        // Same key as getOverlayA11StrategyName, returned as the raw number with default 0.
        long time = prefs.getLong("firebase_optin_overlay_a11_strategy", 0);
        return time;
    }

    /**
     * Only the twelve listed keys are looked up, each with default false; any other string returns
     * false without reading prefs, so a new screen key needs a case here and in markScreenViewed.
     */
    public boolean isScreenViewed(String typeOfScreen) {
        switch (typeOfScreen) {
            case "contacts_screen_viewed":
                return prefs.getBoolean("contacts_screen_viewed", false);
            case "welcome_screen_viewed":
                return prefs.getBoolean("welcome_screen_viewed", false);
            case "coarse_location_screen_viewed":
                return prefs.getBoolean("coarse_location_screen_viewed", false);
            case "eula_screen_viewed":
                return prefs.getBoolean("eula_screen_viewed", false);
            case "background_location_screen_viewed":
                return prefs.getBoolean("background_location_screen_viewed", false);
            case "phone_state_screen_viewed":
                return prefs.getBoolean("phone_state_screen_viewed", false);
            case "overlay_screen_viewed":
                return prefs.getBoolean("overlay_screen_viewed", false);
            case "call_log_screen_viewed":
                return prefs.getBoolean("call_log_screen_viewed", false);
            case "cta_welcome_first":
                return prefs.getBoolean("cta_welcome_first", false);
            case "cta_location_first":
                return prefs.getBoolean("cta_location_first", false);
            case "cta_overlay_first":
                return prefs.getBoolean("cta_overlay_first", false);
            case "cta_eula_consent_first":
                return prefs.getBoolean("cta_eula_consent_first", false);
            default:
                return false;
        }
    }

    /**
     * Returns the previous value, then sets the flag to true: on an unset key the first call
     * returns false and every later call returns true. It accepts any key in optin_prefs,
     * including the ones markScreenViewed writes.
     */
    public boolean consumeFlag(String flag) {
        boolean value = prefs.getBoolean(flag, false);
        prefs.edit().putBoolean(flag, true).apply();
        return value;
    }

    /**
     * Sets the matching flag to true and nothing else; an unlisted string changes nothing, and no
     * method here clears these flags.
     */
    public void markScreenViewed(String typeOfScreen) {
        switch (typeOfScreen) {
            case "contacts_screen_viewed":
                prefs.edit().putBoolean("contacts_screen_viewed", true).apply();
                break;
            case "welcome_screen_viewed":
                prefs.edit().putBoolean("welcome_screen_viewed", true).commit(); // written synchronously, unlike the other flags
                break;
            case "coarse_location_screen_viewed":
                prefs.edit().putBoolean("coarse_location_screen_viewed", true).apply();
                break;
            case "eula_screen_viewed":
                prefs.edit().putBoolean("eula_screen_viewed", true).apply();
                break;
            case "background_location_screen_viewed":
                prefs.edit().putBoolean("background_location_screen_viewed", true).apply();
                break;
            case "phone_state_screen_viewed":
                prefs.edit().putBoolean("phone_state_screen_viewed", true).apply();
                break;
            case "overlay_screen_viewed":
                prefs.edit().putBoolean("overlay_screen_viewed", true).apply();
                break;
            case "call_log_screen_viewed":
                prefs.edit().putBoolean("call_log_screen_viewed", true).apply();
                break;
            case "cta_welcome_first":
                prefs.edit().putBoolean("cta_welcome_first", true).apply();
                break;
            case "cta_location_first":
                prefs.edit().putBoolean("cta_location_first", true).apply();
                break;
            case "cta_overlay_first":
                prefs.edit().putBoolean("cta_overlay_first", true).apply();
                break;
            case "cta_eula_consent_first":
                prefs.edit().putBoolean("cta_eula_consent_first", true).apply();
                break;
            default:
                return;
        }
    }

    /**
     * The key is the screen name plus "_UserDismissed", so "overlay" reads
     * "overlay_UserDismissed"; unlike isScreenViewed, any string is accepted.
     */
    public boolean isUserDismissed(String typeOfScreen) {
        return prefs.getBoolean(typeOfScreen + "_UserDismissed", false);
    }

    public void setUserDismissed(String typeOfScreen) {
        // Write-once marker: it can only set true.
        prefs.edit().putBoolean(typeOfScreen + "_UserDismissed", true).apply();
    }

    public int getPrimaryColor() {
        // Parses the stored hex string, or the resource string when none is stored, with
        // Color.parseColor, which accepts forms such as #RRGGBB or #AARRGGBB and throws
        // IllegalArgumentException on anything else.
        int primaryColor = Color.parseColor(prefs.getString("primaryColorHex", context.getResources().getString(R.color.f)));
        return primaryColor;
    }

    public String getHeaderTextLocation(){
        // A stored headerTextLocation wins. Otherwise the resource string is used, except that
        // when it equals "Optin Test" the app label from getAppName replaces it. The fallback is
        // worked out on every call, even when a stored value exists. The other header getters
        // below follow the same rule.
        return prefs.getString("headerTextLocation", context.getString(R.string.Q).equals("Optin Test")? PreferencesManager.getAppName(context): context.getString(R.string.Q));
    }

    public String getHeaderTextContacts(){
        return prefs.getString("headerTextContacts", context.getString(R.string.P).equals("Optin Test")? PreferencesManager.getAppName(context): context.getString(R.string.P));
    }

    public String getHeaderTextNotifications(){
        return prefs.getString("headerTextNotifications", context.getString(R.string.R).equals("Optin Test")? PreferencesManager.getAppName(context): context.getString(R.string.R));
    }

    public String getIntroText(){
        // No "Optin Test" check here: the resource string is the fallback as it is.
        return prefs.getString("introText", context.getString(R.string.U));
    }

    public String getHeaderTextOverlay(){
        return prefs.getString("headerTextOverlay", context.getString(R.string.S).equals("Optin Test")? PreferencesManager.getAppName(context): context.getString(R.string.S));
    }
    public String getHeaderTextWelcome(){
        // The welcome header falls back straight to the app label, with no resource lookup.
        return prefs.getString("headerTextWelcome",PreferencesManager.getAppName(context));
    }

    public String getHeaderTextPhone(){
        return prefs.getString("headerTextPhone", context.getString(R.string.T).equals("Optin Test")? PreferencesManager.getAppName(context): context.getString(R.string.T));
    }

    public String getHeaderTextChinese(){
        return prefs.getString("headerTextChinese", context.getString(R.string.O).equals("Optin Test")? PreferencesManager.getAppName(context): context.getString(R.string.O));
    }

    public int getBodyTextColorMain() {
        // Parsed the same way as getPrimaryColor, so the same hex format rule applies; the next
        // two color getters work the same.
        int bodyTextColorMain = Color.parseColor(prefs.getString("bodyTextColorMain", context.getResources().getString(R.color.g)));
        return bodyTextColorMain;
    }

    public int getBodyTextColorSecond() {
        int bodyTextColorSecond = Color.parseColor(prefs.getString("bodyTextColorSecond", context.getResources().getString(R.color.h)));
        return bodyTextColorSecond;
    }

    public int getCtaTextColor() {
        int ctaTextColor = Color.parseColor(prefs.getString("CTATextColor", context.getResources().getString(R.color.i)));
        return ctaTextColor;
    }

    public String getCtaButtonLocationText() {
        // A stored override or the resource string, returned without the "Optin Test" check the
        // header getters use; the CTA and permission text getters below work the same way.
        return prefs.getString("ctaButtonLocationText", context.getString(R.string.K));
    }
    public String getCtaButtonContactsText() {
        return prefs.getString("ctaButtonContactsText", context.getString(R.string.J));
    }

    public String getCtaButtonNotificationText() {
        return prefs.getString("ctaButtonNotificationText", context.getString(R.string.L));
    }

    public String getCtaButtonOverlayText() {
        return prefs.getString("ctaButtonOverlayText", context.getString(R.string.M));
    }

    public String getCtaButtonPhoneText() {
        return prefs.getString("ctaButtonPhoneText", context.getString(R.string.N));
    }

    public String getCtaButtonChineseText() {
        return prefs.getString("ctaButtonChineseText", context.getString(R.string.I));
    }

    public String getLocationPermissionTitleText() {
        return prefs.getString("locationPermissionTitleText", context.getString(R.string.X));
    }

    public String getPhonePermissionTitleText() {
        return prefs.getString("phonePermissionTitleText", context.getString(R.string.Z));
    }

    public String getContactsPermissionTitleText() {
        return prefs.getString("contactsPermissionTitleText", context.getString(R.string.W));
    }

    public String getOverlayPermissionTitleText() {
        return prefs.getString("overlayPermissionTitleText", context.getString(R.string.Y));
    }

    public String getChinesePermissionTitleText() {
        return prefs.getString("chinesePermissionTitleText", context.getString(R.string.V));
    }

    public String getLocationPermissionBodyText() {
        return prefs.getString("locationPermissionBodyText", context.getString(R.string.y));
    }

    public void setLocationPermissionBodyText(String locationPermissionBodyText) {
        // The only body text in this group that also has a setter here; it writes the key
        // getLocationPermissionBodyText reads first.
        prefs.edit().putString("locationPermissionBodyText", locationPermissionBodyText).apply();
    }

    public String getNotificationBodyText() {
        return prefs.getString("notificationBodyText", context.getString(R.string.z));
    }

    public String getContactsPermissionBodyText() {
        return prefs.getString("contactsPermissionBodyText", context.getString(R.string.D));
    }

    public String getPhonePermissionBodyText() {
        return prefs.getString("phonePermissionBodyText", context.getString(R.string.H));
    }

    public String getNotificationTitleText() {
        return prefs.getString("notificationTitleText", context.getString(R.string.A));
    }

    /**
     * Index 0 is the header text color and index 1 the header background, so callers depend on
     * this position. Either parse throws IllegalArgumentException for a malformed hex string.
     */
    public ArrayList<Integer> getHeaderColors() {
        ArrayList<Integer> colors = new ArrayList<>();

        int textHeaderColor = Color.parseColor(prefs.getString("textHeaderColorHex", context.getResources().getString(R.color.k)));
        colors.add(textHeaderColor);
        int headerBackgroundColor = Color.parseColor(prefs.getString("headerBackgroundColorHex", context.getResources().getString(R.color.j)));
        colors.add(headerBackgroundColor);
        return colors;
    }

    public String getProgressBarBackgroundColor() {
        // The progress-bar colors come back as unparsed strings, unlike the int color getters, so
        // any parsing is left to the caller.
        return prefs.getString("progressBarBackgroundColor", context.getString(R.color.c));
    }

    public String getProgressBarForegroundColor() {
        return prefs.getString("progressBarForegroundColor", context.getString(R.color.l));
    }

    public String getProgressBarTextColor() {
        return prefs.getString("progressBarTextColor", context.getString(R.color.i));
    }

    public String getFsipBodyText() {
        return prefs.getString("fsipBodyText", context.getString(R.string.v));
    }

    public String getFsipHeaderText() {
        return prefs.getString("fsipHeaderText", context.getString(R.string.w));
    }


    public void setThemeName(String themeName) {
        prefs.edit().putString("theme_name", themeName).apply();
    }

    public boolean isStatSent(String eventName) {
        // The key is "stat_sent_" plus the event name, so each event has its own one-way flag;
        // setStatSent can only set it to true.
        return prefs.getBoolean("stat_sent_" + eventName, false);
    }

    public void setStatSent(String eventName) {
        prefs.edit().putBoolean("stat_sent_" + eventName, true).apply();
    }

    /** Partners may use the data unless the user limited the use of sensitive data (CPRA). */
    public boolean isCcpaApplicable() {
        return !isCpraLimitUseEnabled();
    }

    public boolean isCoarseLocationOnly() {
        // True when Utils.hasRequestedPermission reports false for ACCESS_FINE_LOCATION; this
        // method does no runtime grant check of its own.
        return !Utils.hasRequestedPermission(context, android.Manifest.permission.ACCESS_FINE_LOCATION);
    }

    public void setLocationResultHandled(boolean handled) {
        prefs.edit().putBoolean("location_result_handled", handled).apply();
    }

    /** Location was granted before and is not now: the user allowed it only once. */
    public boolean isLocationAllowedOnce() {
        // Needs both the flag stored by setLocationPermissionGiven and a live ContextCompat check
        // that coarse location is not granted; if the flag was never set, it returns false
        // whatever the current grant.
        return isLocationPermissionGiven() && androidx.core.content.ContextCompat.checkSelfPermission(context,
                android.Manifest.permission.ACCESS_COARSE_LOCATION) != android.content.pm.PackageManager.PERMISSION_GRANTED;
    }

    public android.graphics.Typeface getHeaderFont() {
        // Builds a typeface from the stored family name in NORMAL style, with sans-serif-medium
        // when nothing is stored.
        return android.graphics.Typeface.create(prefs.getString("headerFontFamily", "sans-serif-medium"), android.graphics.Typeface.NORMAL);
    }
}
