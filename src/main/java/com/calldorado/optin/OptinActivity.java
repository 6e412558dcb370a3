/*
 * Runs a paged opt-in flow: it builds an ordered list of permission pages from the remote screen
 * order, shows them one at a time in a fragment container, and closes itself when none are left.
 * onCreate reads the requested permissions, then startOptinFlow rebuilds the page list through
 * onConfigReady and shows the first page that should show. Pages call back through
 * PermissionLogicHandlerInterface to advance with showNextPage or to open info pages with addPage.
 * Every exit goes through finishOptin, which runs once, notifies OptinApi.callback, syncs the
 * reminder notification and then finishes the activity. While a consent-update dialog is open,
 * finishOptin does nothing.
 */
package com.calldorado.optin;

import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.activity.OnBackPressedCallback;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.preference.PreferenceManager;

import com.calldorado.optin.helperInterfaces.PermissionLogicHandlerInterface;
import com.calldorado.optin.lists.PageList;
import com.calldorado.optin.pages.BasePage;
import com.calldorado.optin.pages.ChinesePage;
import com.calldorado.optin.pages.FullScreenIntentPage;
import com.calldorado.optin.pages.LocationPage;
import com.calldorado.optin.pages.NotificationPage;
import com.calldorado.optin.pages.OverlayPage;
import com.calldorado.optin.pages.WelcomePage;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.ArrayList;

public class OptinActivity extends FragmentActivity implements PermissionLogicHandlerInterface, PreferencesManager.FirebaseRemoteConfigListener {

    private static final String TAG = OptinActivity.class.getSimpleName();

    public static final String BUNDLE_EXTRA_CONSENT_ID = "bundle_extra_consent_id";
    public static final String BUNDLE_EXTRA_PERMISSIONS = "bundle_extra_permissions";

    /**
     * Index of the next entry in pages to consider. showNextPage increments it for shown and
     * skipped pages alike, so once the first page is visible it is at least 1.
     */
    private int pageIndex = 0;
    private PageList pages = new PageList();

    /**
     * Set by the first finishOptin call so that later calls from onDestroy, back presses or dialog
     * callbacks return early.
     */
    private boolean finishing = false;
    /**
     * Set when a back press reaches a page that does not consume it; syncNotificationState then
     * decides whether to post the reminder notification.
     */
    private boolean backHandled = false;
    private boolean fromNotification = false;
    /**
     * While true, finishOptin returns without finishing; only the consent dialog callbacks clear
     * it.
     */
    private boolean consentDialogShowing = false;

    private ArrayList<OptinPermission> permissions = new ArrayList<>();
    private PreferencesManager preferences;


    private ConstraintLayout rootLayout;

    private FirebaseAnalytics analytics;

    private Dialog consentDialog;
    private OnBackPressedCallback backCallback = new OnBackPressedCallback(true) {
        @Override
        public void handleOnBackPressed() {
            if (getTopPage() != null) {
                String pageOnTopTag = getTopPage().getPageTag();

                Log.d(TAG, "onBackPressed() pageOnTopTag = " + pageOnTopTag + ", count = " + getSupportFragmentManager().getBackStackEntryCount());

                // A page returns false when it does not consume the back press itself.
                if (!getTopPage().onBackPressed()) {
                    setBackHandled(true);
                    // A non-zero count means an info page added through addPage is on top, so the
                    // flow is not closed from here.
                    if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
                        Log.d(TAG, "onBackPressed() back from " + pageOnTopTag);
                        OptinLogger.logEvent(OptinActivity.this, "optin_click_back");
                        finishOptin(ActivityFinishingSource.ON_BACK, 0, pageOnTopTag);
                        popBackStack();
                    }
                }
            } else {

                Log.d(TAG, "onBackPressed() getTopPage is null");
                OptinLogger.logEvent(OptinActivity.this, "optin_click_back");
                finishOptin(ActivityFinishingSource.ON_BACK, 0, TAG);
                popBackStack();
            }
        }
    };

    /**
     * Direction 1 and 2 pick different animation sets, and any other value, such as the 0 used for
     * the first page, replaces the page with no custom animation.
     */
    private void showPage(String tag, int animationDirection) {
        FragmentTransaction transaction = getSupportFragmentManager()
                .beginTransaction();

        if (animationDirection == 1) {
            transaction.setCustomAnimations(
                    R.anim.b,
                    R.anim.d,
                    R.anim.a,
                    R.anim.c);
        } else if (animationDirection == 2) {
            transaction.setCustomAnimations(
                    0, R.anim.e, R.anim.e, 0);
        }
        // replace removes whatever main page the container held, so only the newest page from the
        // list stays attached.
        transaction.replace(R.id.t,
                        pages.getPageByName(tag)
        );
        transaction.commit();
    }

    private void checkFromNotification() {
        // The stored flag is read once and then cleared, so a later launch not started from the
        // notification does not see it.
        fromNotification = PreferencesManager.getInstance(this).isFromNotification();
        if (fromNotification) {
            PreferencesManager.getInstance(this).setFromNotification(false);
        }
        Log.d(TAG, "checkFromNotifcation: " + fromNotification);
    }

    private void syncNotificationState() {
        // The reminder is posted only after a back press was left to the activity and preferences
        // allow it; in any other case a reminder that is already showing is cancelled.
        if (backHandled && preferences.shouldSendNotification() && !Utils.isOptinNotificationShowing(this)) {
            Utils.sendPermissionNotification(this);
        } else if (Utils.isOptinNotificationShowing(this)) {
            NotificationManager notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.cancel(Utils.notificationId);
        }
    }

    private void attachTopPage() {
        // Re-shows the current top page and makes sure rootLayout is set, because addPage needs
        // its id.
        if (getTopPage() != null) {
            showPageFragment(getTopPage());
        }

        if (rootLayout == null) {
            rootLayout = findViewById(R.id.e0);
        }
    }

    private void refreshPages() {
        onConfigReady();
    }

    /**
     * The count leaves out one page when the list has a NotificationPage. For example, a list of
     * Welcome, Notification, FullScreenIntent and Location gives 4 - 1 = 3.
     */
    private int getTotalPageCount() {
        for (BasePage page : pages) {
            if (page instanceof NotificationPage) {
                return pages.size() - 1;
            }
        }
        return pages.size();
    }

    /**
     * Zero-based position that counts pages up to pageIndex and skips NotificationPage entries.
     * With the list above and pageIndex 3, three pages are counted, giving 2.
     */
    private int getCurrentPageNumber() {
        int currentPage = -1;
        for (int i = 0; i <= pageIndex; i++) {
            if (!(pages.get(i) instanceof NotificationPage)) {
                currentPage++;
            }
        }
        return currentPage;
    }

    private void migrateBrokenUsers() {

        boolean hasMigrated = PreferenceManager.getDefaultSharedPreferences(OptinActivity.this)
                .getBoolean("has_migrated_broken_user", false);

        // The flag is written only for users whose aftercall preferences already record an
        // accepted alternative aftercall, and nothing else changes here.
        if (!hasMigrated) {
            boolean hasAlternativeACBeenAccepted = getSharedPreferences("cdo_pref_aftercall", 0)
                    .getBoolean("hasAlternativeACBeenAccepted", false);

            if (hasAlternativeACBeenAccepted) {

                try {
                    PreferenceManager.getDefaultSharedPreferences(this)
                            .edit()
                            .putBoolean("has_migrated_broken_user", true)
                            .apply();
                } catch (Exception e) {
                    Log.e(TAG, "migrateBrokenUsers: " + e.getMessage());
                }
            }
        }
    }

    private Dialog showConsentDialog() {
        return ThirdPartyConsentDialog.showDialog(this, new ThirdPartyConsentDialog.ThirdPartyUpdateListener()
        {
            @Override
            public void onBackPressed() {
                Log.d(TAG, "onLater: ask when doing reoptin");
                consentDialogShowing = false;
                OptinLogger.logEvent(OptinActivity.this, "optin_consent_dialog_update_later");

                // The dialog may stay open after every page has been used, and because finishOptin
                // was blocked until now, the flow is closed here instead.
                if (pageIndex >= pages.size()) {

                    finishOptin(ActivityFinishingSource.BY_REOPTIN, 0,
                            TAG + "'s consent dialog onLater()");
                }
            }

            @Override
            public void onAccepted() {
                Log.d(TAG, "onAccepted: ");
                consentDialogShowing = false;

                if (pageIndex >= pages.size()) {
                    finishOptin(ActivityFinishingSource.BY_REOPTIN, -1,
                            TAG + "'s consent dialog onAccepted()");
                }

                // Stores the current consent id as the accepted one after the possible finish
                // call.
                preferences.setGlobalConsentId(Utils.getConsentId(OptinActivity.this));
            }
        });
    }

    private void startOptinFlow() {

        Log.d(TAG, "startOptinFlow()");

        rootLayout = findViewById(R.id.e0);
        // The page list has to be built before showNextPage reads it below.
        refreshPages();

        PreferencesManager p = PreferencesManager.getInstance(this);
        p.setRemoteConfigListener(this);

        // The check parses as (not interval past AND all pages done) OR no page left to show. When
        // the first part is true, showNextPage is never called. When showNextPage runs out of
        // pages it has already called finishOptin, so the call here returns early.
        if (!p.isReoptinIntervalPast() && Utils.areAllPagesDone(this) || !showNextPage()) {
            finishOptin(ActivityFinishingSource.ON_DESTROY, 0, "");
            return;
        }
        p.setOptinShownTimestamp(System.currentTimeMillis());

        // The first-shown stat is sent when consent is needed or the welcome screen has not been
        // marked as viewed, and the screen is then marked so this runs once.
        if (Utils.isConsentRequired(OptinActivity.this) ||
                Utils.shouldShowPromptFor("welcome_screen_viewed", OptinActivity.this)) {

            Log.d(TAG, "onCreate: StatConstants.FIRST_OPTIN_SHOWN recorded");

            final String s = "optin_shown_first";
            sendFirebaseEvent(s);
            sendFirstStat(s);
            p.markScreenViewed("welcome_screen_viewed");
        }

        Log.d(TAG, "onCreate: StatConstants.OPTIN_SCREEN ");
        OptinLogger.logEvent(OptinActivity.this, "optin_shown");
        sendFirebaseEvent("optin_shown");
    }

    public void finishOptin(ActivityFinishingSource source, int resultCode, String msg) {
        if (finishing) {
            return;
        }
        if (consentDialogShowing) {
            Log.d(TAG, "Not finishing since the consent dialog is showing to the user");
            return;
        }
        finishing = true;
        // resultCode only appears in this log line; no activity result is set here.
        Log.d(TAG, "finishing optin from " + msg + ", status OK = " + (resultCode == -1) + ", source = " + source.toString());
        // The callback fires only if showNextPage moved past at least one page, so a flow that
        // ended before reaching any page stays silent.
        if (OptinApi.callback != null && pageIndex != 0) {
            OptinApi.callback.onOptinFinished();
        }

        syncNotificationState();
        finish();
    }

    public BasePage getTopPage() {
        if (getSupportFragmentManager().getFragments().size() == 0) {
            return null;
        }
        // The index is the back stack size. The list page replaced into the container is fragment
        // 0, and each addPage call adds one fragment and one back stack entry, so the count points
        // at the one added last.
        return (BasePage) getSupportFragmentManager().getFragments().get(getSupportFragmentManager().getBackStackEntryCount());
    }

    //==============================//
    //     PUBLIC API METHODS       //
    //==============================//

    /***
     * Returns true if activity was launched from a notification
     * @return true if activity was launched from a notification
     */
    public boolean isFromNotification() {
        return fromNotification;
    }

    public boolean showNextPage() {
        Log.d(TAG, "nextPage: curIndex = " + pageIndex + ", size: " + pages.size());


        // Once past the end of the list, the flow is finished and false is returned.
        if (pageIndex >= pages.size()) {
            Log.d(TAG, "nextPage: Finished pages" + pageIndex);
            finishOptin(ActivityFinishingSource.ON_DESTROY, 0, "");
            return false;
        }


        if (pages.get(pageIndex).shouldShow(this, permissions)) {
            Log.d(TAG, "nextPage: should show page " + pages.get(pageIndex).getPageTag());


            // The first page always appears without animation, and later pages use the remotely
            // set transition.
            int direction = pageIndex == 0 ? 0 : (int) preferences.getOptinTransitionAnimation();
            showPage(pages.get(pageIndex)
                    .getPageTag(), direction);
            // Page numbers are set after the transaction is committed. That commit is
            // asynchronous, so the page receives them before it is attached.
            pages.get(pageIndex).setPageNumbers(getCurrentPageNumber(), getTotalPageCount());
            pageIndex++;
            return true;
        } else {
            Log.d(TAG, "nextPage: should not show ");
            pageIndex++;
            // Pages that should not show are skipped by recursing, and the call depth grows by one
            // for each skipped page.
            return showNextPage();
        }
    }

    public void popBackStack() {
        // Pops every back stack entry, so all info pages are removed.
        getSupportFragmentManager().popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    public void showPageFragment(BasePage page) {
        getSupportFragmentManager().beginTransaction()
                .show(page)
                .commit();

        // Runs the committed show at once instead of waiting for the main thread's queue.
        getSupportFragmentManager().executePendingTransactions();
    }

    public void sendFirebaseEvent(String eventName) {

        Log.d("FirebaseEventB", "sendFirebaseEvent = " + eventName);

        Bundle bundle = null;
        analytics.logEvent(eventName, bundle);
    }

    public void sendFirstStat(String eventName) {

        // Sends eventName only if PreferencesManager does not already report it as sent.
        if (!PreferencesManager.getInstance(this).isStatSent(eventName)) {
            Log.d(TAG, "sendFirstStat: sending first stat = " + eventName);
            OptinLogger.logEvent(this, eventName);
        }
    }

    public void setBackHandled(boolean b) {
        backHandled = b;
    }

    /** Closes a "more info" page opened with addPage. */
    public void onInfoPageDone(BasePage page) {
        // The page argument is not used; the topmost back stack entry is popped whatever page it
        // is.
        getSupportFragmentManager().popBackStack();
    }

    public void addPage(BasePage page) {
        // The page is stacked over the current one and not swapped with it, so back or
        // onInfoPageDone returns to the page underneath.
        getSupportFragmentManager().beginTransaction()
                .add(rootLayout.getId(), page, page.getPageTag())
                .addToBackStack(page.getPageTag())
                .commit();
    }

    @Override
    public void onConfigReady() {

        // Once the user is past the first page, a late config is ignored so that the list does not
        // change under showNextPage.
        if (pageIndex >= 2) {

            Log.d(TAG, "firebaseConfigsReady: " + pageIndex);
            return;
        }

        ArrayList<String> pageList = preferences.getScreensOrder();

        Log.d(TAG, "gotConfig: " + pageList);

        // The list is cleared before rebuilding from the new order. Unknown names are ignored, and
        // pages whose shouldShow is false are left out.
        pages.clear();



        for (String pageName : pageList) {

            BasePage currentPage = null;

            switch (pageName) {
                case "WelcomePage":
                    currentPage = WelcomePage.newInstance(permissions);
                    break;
                case "LocationPage":
                    currentPage = LocationPage.newInstance(permissions);
                    break;
                case "OverlayPage":
                    currentPage = OverlayPage.newInstance();
                    break;
                case "ChinesePage":
                    currentPage = ChinesePage.newInstance();
                    break;
                case "NotificationPage":
                    currentPage = NotificationPage.newInstance();
                    break;
            }


            if (currentPage != null) {


                currentPage.setPermissionLogicHandler(this);
                if (currentPage.shouldShow(this, permissions)) {


                    pages.add(pages.size(), currentPage);
                }

                // FullScreenIntentPage follows a NotificationPage entry even when that page itself
                // was left out.
                if (currentPage instanceof NotificationPage) {


                    BasePage extraPage = new FullScreenIntentPage();
                    extraPage.setPermissionLogicHandler(this);


                    pages.add(pages.size(), extraPage);
                }
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


        // Only the low 16 bits are compared, so a request started from a fragment, whose code
        // carries extra bits above them, still matches. Any other code is ignored.
        int code = requestCode & 0xFFFF;
        Log.d(TAG, "onActivityResult: " + code);

        // Battery optimization request
        if (code == 59732) {


            if (resultCode == RESULT_OK) {
                OptinLogger.logEvent(this, "optin_permission_battery_optimized_off");
                Log.d(TAG, "onActivityResult: BatteryOptimizations disabled, yay!");
            } else {
                OptinLogger.logEvent(this, "optin_permission_battery_optimized_on");
                Log.d(TAG, "onActivityResult: BatteryOptimizations enabled.. :-(");
            }

            finishOptin(ActivityFinishingSource.BY_BATTERY_OPTIMIZATION, -1,
                    TAG + "'s onActivityResult()");
        } else if (code == 59731) {

            finishOptin(ActivityFinishingSource.BY_PAGE, -1,
                    TAG + "'s onActivityResult()");
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Log.d(TAG, "onCreate()");
        setContentView(R.layout.b);

        // Without the extra, permissions stays the empty list. The typed overload is used from API
        // 33.
        if (getIntent().hasExtra(BUNDLE_EXTRA_PERMISSIONS)) {
            if (Build.VERSION.SDK_INT >= 33) {
                permissions = getIntent().getParcelableArrayListExtra(BUNDLE_EXTRA_PERMISSIONS, OptinPermission.class);
            }
            else {
                permissions = getIntent().getParcelableArrayListExtra(BUNDLE_EXTRA_PERMISSIONS);
            }
        }

        // Counted each time onCreate runs, which includes recreation after a configuration change.
        PreferencesManager.getInstance(this).incrementOptinCount();

        preferences = PreferencesManager.getInstance(this);
        preferences.fetchRemoteConfig();
        analytics = FirebaseAnalytics.getInstance(this);

        // Must be set before startOptinFlow, otherwise its finishOptin call could close the
        // activity before the dialog appears.
        consentDialogShowing = Utils.areAllPagesDone(this) && Utils.hasConsentIdChanged(this);

        checkFromNotification();
        startOptinFlow();
        migrateBrokenUsers();

        // The dialog is shown after startOptinFlow so it opens over the first page, which
        // attachTopPage shows first.
        if (consentDialogShowing) {
            Log.d(TAG, "onCreate: Show consent dialog");
            attachTopPage();
            consentDialog = showConsentDialog();
        }

        // Registered with this activity as lifecycle owner, so the callback is active only while
        // the activity is started.
        getOnBackPressedDispatcher().addCallback(this, backCallback);
    }

    @Override
    protected void onDestroy() {
        Log.d(TAG, "onDestroy()");
        // Makes sure that a system-driven destroy still runs finishOptin, with its callback and
        // notification sync.
        if (!finishing) {
            finishOptin(ActivityFinishingSource.ON_DESTROY, 0, TAG);
        }

        // The dialog is cancelled so it does not outlive the activity that owns its window.
        if (consentDialog != null && consentDialog.isShowing()) {
            consentDialog.cancel();
            consentDialog = null;
        }

        super.onDestroy();
    }

    @Override
    protected void onPause() {

        BasePage page = getTopPage();

        if (page != null) {

            String pageTag = page.getPageTag();
            // Away stats are logged only for pages that are not completed when the activity loses
            // focus.
            if (pageTag != null && !page.isCompleted()) {
                Log.d(TAG, "onPause: Adding away stat because for = " + pageTag);

                switch (pageTag) {
                    case "WelcomePage":

                        if (page instanceof WelcomePage) {
                            WelcomePage wpage = (WelcomePage) page;

                            // Leaving to open a link is not counted as away. The flag is reset so
                            // that the next pause is judged on its own.
                            if (!wpage.getLinkClicked()) {
                                OptinLogger.logEvent(this, "optin_screen_intro_away");
                            }

                            wpage.setLinkClicked(false);
                        }
                        break;
                    case "ChinesePage":
                        OptinLogger.logEvent(this, "optin_screen_chinese_away");
                        break;
                    case "LocationPage":

                        if (page instanceof LocationPage) {
                            LocationPage lpage = (LocationPage) page;

                            if (!lpage.isPermissionRequested()) {
                                OptinLogger.logEvent(this, "optin_screen_location_away");
                            }

                            // Reset so that only a permission request made since the last pause
                            // excuses the next one.
                            lpage.setPermissionRequested(false);
                        }
                        break;
                    case "OverlayPage":
                        if (page instanceof OverlayPage && !((OverlayPage) page).isOverlayRequested()) {
                            OptinLogger.logEvent(this, "optin_screen_overlay_away");
                        }

                        break;

                    case "NotificationPage":
                        OptinLogger.logEvent(this, "optin_screen_notification_away");
                        break;
                }
            }
        }

        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        // These are shared static flags. consentFlowActive, set by launchOptin, is cleared once
        // the activity actually starts.
        OptinApi.activityVisible = true;
        OptinApi.consentFlowActive = false;
        super.onStart();
    }

    @Override
    protected void onStop() {
        OptinApi.activityVisible = false;
        super.onStop();
    }

    public enum ActivityFinishingSource {
        ON_DESTROY,
        ON_BACK,
        BY_PAGE,
        BY_CONSENT_UPDATE,
        BY_REOPTIN,
        BY_BATTERY_OPTIMIZATION
    }
}
