/*
 * A foreground service that follows one phone call from its phone-state broadcasts to the
 * aftercall decision. Each start carries the platform broadcast under "extra_intent". The service
 * compares the call state stored before that broadcast with the new one. On ringing or off-hook it
 * resets per-call data, shows the WIC and starts a contact or server lookup for the number. When
 * the phone returns to idle it measures the call, marks it answered or not, and checks the latest
 * search result against the user's settings to decide whether to launch the aftercall activity,
 * sending "noshow" stats and "CALL_ENDED_" broadcasts when it does not. Call data is shared
 * through the application's PhoneStateData and Configs objects, and a notification plus a
 * repeating 20-second idle check keep the service alive until finishService stops it.
 */
package com.calldorado.receivers;

import android.Manifest;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.calldorado.CalldoradoApplication;
import com.calldorado.android.R;
import com.calldorado.configs.Configs;
import com.calldorado.configs.LegislationConfig;
import com.calldorado.log.DebugLog;
import com.calldorado.permissions.CalldoradoPermissionHandler;
import com.calldorado.permissions.PermissionHelper;
import com.calldorado.permissions.RuntimePermissions;
import com.calldorado.phone.CallLogObject;
import com.calldorado.phone.CallLogReader;
import com.calldorado.phone.ListenerHandler;
import com.calldorado.phone.PhoneStateData;
import com.calldorado.phone.ResultCallback;
import com.calldorado.phone.data_models.NoShowList;
import com.calldorado.receivers.chain.AbstractReceiver;
import com.calldorado.receivers.chain.SearchReceiverWorker;
import com.calldorado.search.Search;
import com.calldorado.search.contact.ContactApi;
import com.calldorado.stats.StatsDispatcher;
import com.calldorado.stats.StatsReceiver;
import com.calldorado.translations.Translations;
import com.calldorado.ui.aftercall.CallerIdActivity;
import com.calldorado.ui.aftercall.reengagement.database.dao.EventModel;
import com.calldorado.ui.aftercall.reengagement.database.dao.EventRepository;
import com.calldorado.ui.debug_dialog_items.InvestigationHelper;
import com.calldorado.ui.settings.Setting;
import com.calldorado.ui.shared_wic_aftercall.viewpager.pages.cards_page.CardsViewPage;
import com.calldorado.ui.wic.WICController;
import com.calldorado.util.CampaignUtil;
import com.calldorado.util.IntentUtil;
import com.calldorado.util.PermissionsUtil;
import com.calldorado.util.TelephonyUtil;
import com.calldorado.util.UpgradeUtil;

import java.text.Format;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.Objects;
import java.util.TimeZone;

public class LegacyForegroundService extends Service {

    private static final String TAG = "ForegroundService";
    /**
     * Handed to bound clients. onBind attaches this instance to it on every bind, so clients can
     * call the public methods such as finishService.
     */
    public final ForegroundServiceBinder binder = new ForegroundServiceBinder();
    /**
     * Registered with Search in onStartCommand and removed in finishService, so search results
     * reach this service only between those two calls.
     */
    Search.SearchListener searchListener = new ServiceSearchListener(this);
    /**
     * Set by finishService and cleared by onStartCommand. startTimeout, onTimeout,
     * showNotification and the delayed notification refresh all check it, so nothing new is
     * scheduled or posted after the service has been told to stop.
     */
    private boolean finished = false;
    private Context appContext;
    private PhoneStateData phoneStateData;
    /**
     * Call state stored before the current broadcast arrived. handleReceivedIntent reads it before
     * storing the new state, processIntent and onCallStateChanged compare it with the new state,
     * and the idle branch sets it to the idle state when a call ends.
     */
    private int previousState;
    /**
     * Time of the stored state. It is used only for the two-hour staleness check in
     * handleReceivedIntent.
     */
    private long previousCallTime;
    /**
     * Replaced on each startTimeout call. A new Handler is bound to the calling thread's looper
     * each time.
     */
    private Handler timeoutHandler;
    private Runnable timeoutRunnable;
    private Configs clientConfig;
    private Setting currentSetting;
    /**
     * The phone-state intent unwrapped from the start intent's "extra_intent" extra. processIntent
     * receives it.
     */
    private Intent extraIntent;
    private CalldoradoApplication application;
    private WICController wicController;
    /**
     * Name last put into the notification. The delayed check scheduled in buildNotification reads
     * it three seconds later to see whether it is still the default caller name.
     */
    private String displayName = "";

    /**
     * Schedules onTimeout after timeout ms. onTimeout calls this again with the same value while a
     * call is active, so the idle check repeats (every 20000 ms when started from
     * showNotification) until the phone is idle. It does nothing once finished is set.
     */
    private void startTimeout(long timeout) {
        if (finished) {
            return;
        }
        timeoutHandler = new Handler();
        timeoutRunnable = () -> onTimeout(timeout);
        timeoutHandler.postDelayed(timeoutRunnable, timeout);

        DebugLog.i(TAG, "Service timeout set to " + timeout);
    }

    /**
     * Stores the current wall-clock time in milliseconds under key in the private
     * "investigation_prefs" file. The keys used here mark the latest call start and call end.
     * apply() writes asynchronously, so the caller does not wait for disk.
     */
    public static void saveTimestamp(Context context, String key) {
        SharedPreferences prefs = context.getSharedPreferences("investigation_prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(key, System.currentTimeMillis());
        editor.apply();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The same binder object is reused, and each bind points it at this instance.
        binder.setService(this);
        return binder;
    }

    @Override
    public void onCreate() {
        // Caches the application context and the shared configs and phone-state objects that the
        // handlers below read. onStartCommand runs after this for each start.
        super.onCreate();
        DebugLog.i(TAG, "onCreate: ");
        appContext = getApplicationContext();
        application = CalldoradoApplication.getInstance(appContext);
        clientConfig = application.getConfigs();
        phoneStateData = application.getPhoneStateData();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        DebugLog.i(TAG, "onStartCommand: ");
        // The service is promoted to the foreground before any other work. From Android 10 (Q) the
        // phone-call service type is passed; older versions use the two-argument form. The same
        // notification id is later used by showNotification to replace this notification and by
        // finishService to cancel it.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            startForeground(11553353, createForegroundNotification(), ServiceInfo.FOREGROUND_SERVICE_TYPE_PHONE_CALL);
        } else {
            startForeground(11553353, createForegroundNotification());
        }
        // Cleared on each start, so timeouts and notification updates work again after an earlier
        // finishService had set it.
        finished = false;

        Search.addListener(searchListener, true);
        // Only a start intent carrying an Intent under "extra_intent" is handled as a phone-state
        // event. Any other start only registers the listener and refreshes the notification.
        if (intent != null && intent.getExtras() != null) {
            Object obj = intent.getExtras().get("extra_intent");
            if (obj instanceof Intent) {
                extraIntent = (Intent) obj;
                handleReceivedIntent();
            }
        }
        // Configs are re-read from the application instance before the notification is built from
        // the latest stored search.
        clientConfig = CalldoradoApplication.getInstance(appContext).getConfigs();
        // Passing false selects the non-silent icon. Inside showNotification the 20-second idle
        // check is scheduled only when notification permission is granted.
        showNotification(clientConfig.getClientConfig().getLatestSearch(), false);
        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Order matters here. The stored state and time are read first, a stale state is cleared, and
     * then the new state from extraIntent is stored. Only when the SDK is initialized is the
     * intent passed to processIntent, which still sees the old state in previousState. Any
     * exception ends in a "CALL_EVENT_RECEIVER_ERROR" external broadcast instead of escaping the
     * service.
     */
    public void handleReceivedIntent() {
        try {
            DebugLog.i(TAG, "onReceive: ");

            // processIntent and the call-end handlers read currentSetting, so this method must run
            // before them.
            currentSetting = Setting.getInstance(appContext);

            previousState = phoneStateData.getPhoneState();
            previousCallTime = phoneStateData.getPhoneStateTime();
            // On the first call after an update, handleAfterUpdate sends a one-time stat and
            // clears the flag that isEnabledInConfig reads, so the stat fires once per update.
            if (isEnabledInConfig(clientConfig)) {
                handleAfterUpdate(clientConfig);
            }

            // A stored state older than two hours is treated as idle
            if ((previousCallTime > 0 && previousState > 0) && (System.currentTimeMillis() - previousCallTime) > 7200000) {
                // Example: an off-hook state stored at 10:00 and a broadcast at 12:01 differ by
                // more than 7200000 ms. previousState becomes idle, and the broadcast is handled
                // as the start of a new call. Both values must be positive for the check to apply.
                previousState = 0;
            }
            // The new state is stored before processIntent runs, but previousState was read
            // before this line. processIntent therefore compares the old state with the new one,
            // not the new state with itself.
            phoneStateData.setPhoneState(TelephonyUtil.getCallState(extraIntent));
            // Before initialization only the new state is stored. A non-idle state (above 0) is
            // reported as "CALL_STARTED_SDKNOTINITIALIZED", and nothing else about the call is
            // processed.
            if (!clientConfig.getLegislationConfig().isSdkInitialized()) {
                DebugLog.i(TAG, "isSdkIsInitialized");

                if (phoneStateData.getPhoneState() > 0) {
                    IntentUtil.sendExternalBroadcast(appContext, "CALL_STARTED_SDKNOTINITIALIZED", IntentUtil.EXTERNAL_BROADCAST_TYPE.crashlytics, "");
                }
                return;
            }

            // Sets up the WIC controller
            wicController = application.getWicController();
            DebugLog.i(TAG, "RECEIVE: ");

            processIntent(extraIntent);

            DebugLog.i(TAG, "SdkInitialized: " + clientConfig.getLegislationConfig().isSdkInitialized());
        } catch (Exception e) {
            IntentUtil.sendExternalBroadcast(appContext, "CALL_EVENT_RECEIVER_ERROR", IntentUtil.EXTERNAL_BROADCAST_TYPE.crashlytics, "");
        }
    }

    private void handleAfterUpdate(Configs config) {
        // Sends the "after_update_first_call" stat and clears the first-call-after-update flag.
        StatsReceiver.broadcastStats(appContext, "after_update_first_call", null);
        config.getLegislationConfig().setFirstCallAfterUpdate(false);
    }

    public void finishService() {
        DebugLog.i(TAG, "finishService: ");

        // Synchronized so callers such as the timeout, the call-end flow and the disabled-settings
        // check run this one at a time. finished is set first so pending timeouts and notification
        // refreshes return early.
        synchronized (this) {
            finished = true;
            // Below Android O the notification is cancelled through NotificationManagerCompat
            // before the foreground state is dropped.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(getApplicationContext());
                notificationManagerCompat.cancel(11553353);
            }

            // On N and later STOP_FOREGROUND_DETACH leaves the notification posted but no longer
            // tied to the service, which is why it is cancelled by id below. Older versions remove
            // it with stopForeground(true).
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                stopForeground(STOP_FOREGROUND_DETACH);
            } else {
                stopForeground(true);
            }

            stopSelf();
            // Unregistered after stopSelf so no further search results are delivered to this
            // instance.
            Search.removeListener(searchListener);

            NotificationManager manager = (NotificationManager) getSystemService(
                    Context.NOTIFICATION_SERVICE);
            // A failing cancel is ignored so the rest of the stop is not interrupted.
            try {
                manager.cancel(11553353);
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Handles a phone state broadcast and moves the call through its states.
     */
    public void processIntent(Intent intent) {
        DebugLog.i(TAG, "processIntent");
        int currentState;

        // previousState still holds the state from before handleReceivedIntent stored the new one.
        // When isFirstBroadcast reports a first broadcast, the "CALL_STARTED_" broadcast is sent
        // even if the feature turns out to be inactive below.
        if (TelephonyUtil.isFirstBroadcast(previousState, phoneStateData.getPhoneState())) {
            sendCallStartedBroadcast();
        }
        DebugLog.i(TAG, "CanDrawOverlay=" + PermissionHelper.canDrawOverlay(appContext));

        // trigger aftercall after sms
        if (intent.getBooleanExtra("shouldTriggerAcFromSms", false)) {
            DebugLog.i(TAG, "processIntent()   starting Aftercall after sending a sms");
            sendCallEndedBroadcast("ACFROMSMS");

            onCallEnded();

            return;
        }
        boolean isCdoDisabledInSettings = currentSetting.isCalldoradoDisabled();
        DebugLog.i(TAG, "!Util.isCalldoradoAccepted(context) = " + PermissionsUtil.isCalldoradoAccepted(appContext));
        StatsDispatcher.dispatch(appContext, "Phone State");
        DebugLog.i(TAG, "PermissionsUtil.isCalldoradoAccepted(context) = " + PermissionsUtil.isCalldoradoAccepted(appContext));
        boolean isAlwaysActive = clientConfig.getLegislationConfig().isAlwaysActive();

        // Full handling runs when the user has not disabled the feature and it is activated, or
        // whenever the always-active flag is set, regardless of the other two.
        if ((!isCdoDisabledInSettings && clientConfig.getLegislationConfig().isActivated()) || isAlwaysActive) {
            // Only ACTION_PHONE_STATE_CHANGED intents are handled. Any other action falls through
            // to the settings check at the end.
            if (Objects.equals(intent.getAction(), TelephonyManager.ACTION_PHONE_STATE_CHANGED)) {
                DebugLog.debug(TAG, "ACTION PHONE_STATE");
                Bundle bundle = intent.getExtras();
                DebugLog.i(TAG, "Intent extra: " + TelephonyUtil.extrasToString(intent));

                currentState = TelephonyUtil.getCallState(intent);

                DebugLog.i(TAG, "currentState: " + TelephonyUtil.stateToString(currentState));


                // On the first broadcast of a call, the new state is stored and the number left
                // over from the previous call is cleared, unless the data is already marked ready
                // for this call.
                if (TelephonyUtil.isFirstBroadcast(previousState, currentState)) {
                    phoneStateData.setPhoneState(currentState);
                    DebugLog.i(TAG, "First broadcast, resetting phonenumber");
                    if (!phoneStateData.isReady()) {
                        phoneStateData.setPhoneNumber(null);
                    }
                }
                DebugLog.i(TAG, "phoneStateData.getPhoneNumber(): " + phoneStateData.getPhoneNumber());
                String phoneNumber = null;
                // If there is a number attached, no read from the call log is needed.
                if (bundle != null && TextUtils.isEmpty(phoneStateData.getPhoneNumber())) {
                    phoneNumber = bundle.getString("incoming_number");
                }
                DebugLog.debug(TAG, "Phone number = " + phoneNumber);
                // A number is stored only while the data is not ready, so a later broadcast cannot
                // replace a number already accepted for this call.
                if (phoneNumber != null && !phoneStateData.isReady()) {
                    phoneStateData.setPhoneNumber(phoneNumber);
                }


                // Exactly one branch runs, checked in order. A new state with a known number
                // starts handling and marks the data ready. A return to idle ends the call. A
                // repeated non-idle state that now carries a number fills the WIC. Any other state
                // change starts or ends handling without a number. Anything else is a duplicate
                // broadcast, and the number is then looked up in the call log.
                if (TelephonyUtil.isNewState(previousState, currentState) && !TextUtils.isEmpty(phoneStateData.getPhoneNumber())) {
                    DebugLog.i(TAG, "Broadcast handling - got the number in the first broadcast");
                    phoneStateData.setPhoneState(currentState);
                    phoneStateData.setReady(true);
                    onCallStateChanged(currentState);
                } else if (TelephonyUtil.isIdleState(previousState, currentState)) {
                    DebugLog.i(TAG, "Broadcast handling - is in idle state");
                    phoneStateData.setPhoneState(currentState);
                    onCallStateChanged(currentState);
                } else if (!TelephonyUtil.isStateChange(previousState, currentState) && phoneNumber != null && currentState != TelephonyManager.CALL_STATE_IDLE) {
                    DebugLog.i(TAG, "Broadcast handling - second broadcast with number " + phoneStateData.getPhoneNumber());
                    // postPopulateTheWic runs only while the data is not ready. Setting ready just
                    // below keeps later duplicates from running it again for the same call.
                    if (!phoneStateData.isReady()) {
                        postPopulateTheWic();
                    }
                    if (!TextUtils.isEmpty(phoneStateData.getPhoneNumber())) {
                        phoneStateData.setReady(true);
                    }
                } else if (TelephonyUtil.isStateChange(previousState, currentState)) {
                    DebugLog.i(TAG, "Broadcast handling - no number in the first broadcast, changing state");
                    onCallStateChanged(currentState);
                } else {
                    DebugLog.i(TAG, "Broadcast handling - double broadcast...returning");
                    // The return skips the disabled-settings check at the end of the method for
                    // this duplicate broadcast.
                    readCallLogNumber();
                    return;
                }
            }
        } else // Calldorado deactivated
        {
            // When inactive, only the first broadcast of a call is counted. A move from idle to
            // ringing or off-hook triggers the upgrade check, "noshow_noactivation" is sent as a
            // stat and an external broadcast, and the settings stat and disabled tracking are
            // added when the user switched the feature off.
            DebugLog.i(TAG, "cdo deactivated1");

            currentState = TelephonyUtil.getCallState(intent);

            if (TelephonyUtil.isFirstBroadcast(previousState, currentState) &&
                    Objects.equals(intent.getAction(), TelephonyManager.ACTION_PHONE_STATE_CHANGED)) {
                if (previousState == TelephonyManager.CALL_STATE_IDLE &&
                        (currentState == TelephonyManager.CALL_STATE_RINGING ||
                                currentState == TelephonyManager.CALL_STATE_OFFHOOK)) {
                    UpgradeUtil.checkForUpgrade(appContext, TAG);
                }

                DebugLog.i(TAG, "sending noactivation stats");
                if (isCdoDisabledInSettings) {
                    StatsReceiver.broadcastStats(appContext, "noshow_settings", null);
                }

                StatsReceiver.broadcastStats(appContext, "noshow_noactivation", null);
                IntentUtil.sendExternalBroadcast(appContext, "noshow_noactivation", IntentUtil.EXTERNAL_BROADCAST_TYPE.crashlytics, "");
                if (isCdoDisabledInSettings) {
                    StatsReceiver.trackDisabled(appContext);
                }
            }

            if (isCdoDisabledInSettings) {
                finishService();
            }
        }

        // A feature disabled by the user stops the service after this broadcast. When
        // always-active overrode the setting, the broadcast was still handled above first.
        if (isCdoDisabledInSettings) {
            finishService();
        }
    }

    private void sendCallStartedBroadcast() {
        // The event name is "CALL_STARTED_" followed by the configured broadcast tag in upper
        // case.
        IntentUtil.sendExternalBroadcast(appContext, "CALL_STARTED_" + clientConfig.getLegislationConfig().getBroadcastTag().toUpperCase(),
                IntentUtil.EXTERNAL_BROADCAST_TYPE.crashlytics, "");
    }

    private void sendCallEndedBroadcast(String prefix) {
        // Each outcome of the call-end flow is reported by its suffix. For example, "BLOCKED"
        // gives "CALL_ENDED_BLOCKED".
        IntentUtil.sendExternalBroadcast(appContext, "CALL_ENDED_" + prefix,
                IntentUtil.EXTERNAL_BROADCAST_TYPE.crashlytics, "");
    }

    /**
     * Resets the per-call state before a new call is handled.
     */
    private void resetValues(boolean isRinging) {
        DebugLog.i(TAG, "resetValues: start");

        // Clears the blocked flag left from the previous call. onCallEnded reads this flag to skip
        // the aftercall.
        clientConfig.getBlockingConfig().setNumberBlocked(false);
        application.screenState = CalldoradoApplication.ScreenState.AFTERCALL_SCREEN;

        updateDayOfYear();
        // Pairs with the call-end timestamp saved in onCallEnded under the same preferences file.
        saveTimestamp(appContext, "INVESTIGATION_KEY_LATEST_CALL_START");

        // The "enableWicStats" flag in the default shared preferences is reset to false for each
        // new call.
        PreferenceManager.getDefaultSharedPreferences(appContext).edit().putBoolean("enableWicStats", false).apply();

        // Call length at idle is measured from this time. For calls that reach off-hook,
        // onCallStateChanged overwrites it at that point.
        phoneStateData.setTimeWhenCallWasInitiated(System.currentTimeMillis());
        StatsReceiver.trackCallStarted(appContext);

        clientConfig.getStatsConfig().setLastCallStartTime(System.currentTimeMillis());
        // startAftercallActivity holds the aftercall only when this value is -1, so resetting it
        // to 0 releases any hold from the previous call.
        clientConfig.getCallConfig().setWaitForSms(0);

        DebugLog.i(TAG, "resetValues: 1");
        // Clearing the latest search makes onCallStarted, postPopulateSearch and readCallLogNumber
        // start a fresh lookup, since most of them search only when no latest search is stored.
        clientConfig.getClientConfig().setLatestSearch(null, "ForegroundService 2");
        DebugLog.i(TAG, "resetValues: 2");
        phoneStateData.setFormattedNumber(null);
        phoneStateData.setCurrentCallLength(0);
        clientConfig.getCallConfig().setSmsHandled(false);
        clientConfig.getSessionConfig().setCallStartTime(System.currentTimeMillis());
        // onCallEnded reads this flag to choose between the live search result and the stored one.
        AbstractReceiver.searchActive = false;
        CardsViewPage.weatherCardShownCounter = 0;
        ContactApi.getInstance().setCurrentContact(null, false, "ForegroundService");
        // isRinging marks the call as incoming. The stats in sendPhoneCallStats and the missed
        // versus no-answer settings checks at call end depend on it.
        if (!isRinging) {
            phoneStateData.setIncomingCall(false);
        } else {
            phoneStateData.setIncomingCall(true);
        }

        DebugLog.i(TAG, "resetValues: end");

    }

    /**
     * Returns whether this is the first call after an update.
     *
     * @param config
     * @return
     */
    private boolean isEnabledInConfig(Configs config) {
        if (config.getLegislationConfig().isFirstCallAfterUpdate()) {
            return true;
        }
        return false;
    }

    /**
     * Handles the end of a call: skips emergency and blocked numbers, sends the call stats and
     * hands the current search result on. Stops the service unless the call was skipped.
     */
    private void onCallEnded() {
        try {
            DebugLog.i(TAG, " call ended");
            saveTimestamp(appContext, "INVESTIGATION_KEY_LATEST_CALL_END");

            // The hangup time and the call-ended stat are recorded before any skip, so emergency
            // and blocked calls are still counted.
            phoneStateData.setTimeAtHangup(System.currentTimeMillis());
            StatsReceiver.trackCallEnded(appContext);
            // Cleared so broadcasts of the next call may set a number again.
            phoneStateData.setReady(false);
            // Removes the WIC when the call ends
            wicController.destroy(true, "CALLSTATE onCallEnded");

            String phoneNumber = phoneStateData.getPhoneNumber();

            DebugLog.i(TAG, "PhoneStateData.phoneNumber: : " + phoneNumber);
            boolean isEmergencyNumber = TelephonyUtil.isEmergencyNumber(CalldoradoApplication.getInstance(appContext).getEmergencyNumbers(appContext), phoneNumber);

            /*
             * Checks if the phone number is an emergency number and blocks it if so.
             * */
            if (isEmergencyNumber) {
                DebugLog.warn(TAG, "Emergency number detected...returning");

                // The blocked flag is set for emergency numbers as well. resetValues clears it at
                // the next call start.
                application.getConfigs().getBlockingConfig().setNumberBlocked(true);
                StatsReceiver.broadcastStats(appContext, "noshow", null);
                IntentUtil.sendExternalBroadcast(appContext, "noshow", IntentUtil.EXTERNAL_BROADCAST_TYPE.crashlytics, "");
                StatsReceiver.broadcastStats(appContext, "noshow_emergency", null);
                IntentUtil.sendExternalBroadcast(appContext, "noshow_emergency", IntentUtil.EXTERNAL_BROADCAST_TYPE.crashlytics, "");
                sendCallEndedBroadcast("EMERGENCY");
                // The return leaves the try block and skips the finishService call at the end of
                // the method.
                return;
            }

            /*
             * Checks if the number has been blocked and skips the aftercall if so.
             * */
            if (clientConfig.getBlockingConfig().isNumberBlocked()) {
                DebugLog.i(TAG, "Number is blocked in phoneStateData...returning");

                // The flag is cleared so the next call is not treated as blocked.
                clientConfig.getBlockingConfig().setNumberBlocked(false);
                StatsReceiver.broadcastStats(appContext, "noshow", null);
                IntentUtil.sendExternalBroadcast(appContext, "noshow", IntentUtil.EXTERNAL_BROADCAST_TYPE.crashlytics, "");
                StatsReceiver.broadcastStats(appContext, "noshow_blocked", null);
                IntentUtil.sendExternalBroadcast(appContext, "noshow_blocked", IntentUtil.EXTERNAL_BROADCAST_TYPE.crashlytics, "");
                sendCallEndedBroadcast("BLOCKED");
                return;
            }
            // A mute applied during the call is undone through the call log reader, and the flag
            // is cleared.
            if (phoneStateData.isMutePressed()) {
                phoneStateData.setMutePressed(false);
                CallLogReader.getInstance(appContext).muteCall(false);
            }

            // Direction and answered stats are sent only for calls that passed the emergency and
            // blocked checks.
            sendPhoneCallStats();

            // The result is chosen in this order. While a search is still active,
            // Search.getLatest() is used. Otherwise the search stored in the config is used. If
            // none is stored, a known contact opens the aftercall directly, and anything else
            // falls back to Search.getLatest().
            if (AbstractReceiver.searchActive) {
                DebugLog.i(TAG, "Search active ");
                handleSearchResult(Search.getLatest());
            } else {
                DebugLog.i(TAG, "Search received");
                Search searchObj = clientConfig.getClientConfig().getLatestSearch();

                if (searchObj == null) {
                    DebugLog.i(TAG, "Search is null");

                    if (ContactApi.getInstance().hasContact()) {
                        startAftercallActivity("onCallEndedContactsEnabled");
                    } else {
                        DebugLog.i(TAG, "Search is not a contact");
                        handleSearchResult(Search.getLatest());
                    }
                } else {
                    handleSearchResult(searchObj);
                }
            }
            DebugLog.i(TAG, "onCallEnded: " + phoneStateData.toString());
        } catch (Exception e) {
            // An exception is reported as "CALL_ENDED_ERROR", and the service is still finished
            // below.
            sendCallEndedBroadcast("ERROR");
        }

        finishService();
    }

    /**
     * Sends stats about the direction and outcome of the call.
     */
    private void sendPhoneCallStats() {
        StatsReceiver.broadcastStats(appContext, "phone_calls", null);
        IntentUtil.sendExternalBroadcast(appContext, "phone_calls", IntentUtil.EXTERNAL_BROADCAST_TYPE.crashlytics, "");

        // isIncomingCall is set by resetValues at call start, and isLastCallSuccessful by the idle
        // branch of onCallStateChanged. Example: an incoming call that was picked up sends
        // "phone_calls", "phone_calls_incoming" and "phone_calls_incoming_answered".
        boolean isIncomingCall = phoneStateData.isIncomingCall();
        boolean isCallCompleted = phoneStateData.isLastCallSuccessful();

        if (isIncomingCall) {
            StatsReceiver.broadcastStats(appContext, "phone_calls_incoming", null);
            if (isCallCompleted) {
                StatsReceiver.broadcastStats(appContext, "phone_calls_incoming_answered", null);
            } else {
                StatsReceiver.broadcastStats(appContext, "phone_calls_incoming_unanswered", null);
            }
        } else {
            StatsReceiver.broadcastStats(appContext, "phone_calls_outgoing", null);
            if (isCallCompleted) {
                StatsReceiver.broadcastStats(appContext, "phone_calls_outgoing_answered", null);
            } else {
                StatsReceiver.broadcastStats(appContext, "phone_calls_outgoing_unanswered", null);
            }
        }
    }

    /**
     * Decides from the search result and the user's settings whether the aftercall screen is shown.
     *
     * @param search
     */
    private void handleSearchResult(Search search) {
        boolean isCallCompleted;
        boolean isIncommingCall;
        try {
            String phoneNumber = phoneStateData.getPhoneNumber();
            // A null search throws here and lands in the catch, which sends
            // "CALL_ENDED_SEARCHERROR" and shows nothing.
            boolean unknownCallerFromServer = search.isUnknownCallerFromServer();
            DebugLog.i(TAG, "unknownCallerFromServer=" + unknownCallerFromServer);
            DebugLog.i(TAG, "searchResultReady: " + currentSetting.toString());

            String name = search.getDisplayName(appContext);

            // The call log reader receives the number and the display name from the search before
            // the decision is made.
            CallLogReader.getInstance(appContext).readCallDetailsFromLog(phoneNumber, name);


            // The unknown-caller path is taken when the server found no caller and the result is
            // not from contacts, or when the stored number is not valid.
            if ((unknownCallerFromServer && !search.isFromContacts()) || !TelephonyUtil.isValidNumber(phoneNumber)) {
                DebugLog.i(TAG, "Phonenumber is unknown");

                // With unknown callers enabled, the decision moves to startUnknownActivity, which
                // also checks the no-show list and the phone state.
                if (currentSetting.isUnknownEnabled()) {
                    DebugLog.i(TAG, "Unknown is registered      isSettingNoAnswer = " +
                            currentSetting.isNoAnswerInContacts() + ",     isCurrentCallCompleted = " +
                            phoneStateData.isLastCallSuccessful());
                    startUnknownActivity("NoResAct onInCompleteCallEnded", search);
                } else if (phoneStateData.isLastCallSuccessful()) // Completed call
                {
                    if (currentSetting.isCompletedCallEnabled()) {
                        DebugLog.i(TAG, "Setting Unknown = " +
                                currentSetting.isUnknownEnabled());
                        DebugLog.i(TAG, "Not showing aftercall due to setting deactivated for unknown caller");
                        StatsReceiver.broadcastStats(appContext, "noshow_settings", null);
                        IntentUtil.sendExternalBroadcast(appContext, "noshow_settings", IntentUtil.EXTERNAL_BROADCAST_TYPE.crashlytics, "");
                        StatsReceiver.broadcastStats(appContext, "noshow", null);
                        IntentUtil.sendExternalBroadcast(appContext, "noshow", IntentUtil.EXTERNAL_BROADCAST_TYPE.crashlytics, "");
                        sendCallEndedBroadcast("UNKNOWN_DISABLED");

                    } else {
                        DebugLog.i(TAG, "Not starting...settings completed off 1");
                        StatsReceiver.broadcastStats(appContext, "noshow_settings", null);
                        IntentUtil.sendExternalBroadcast(appContext, "noshow_settings", IntentUtil.EXTERNAL_BROADCAST_TYPE.crashlytics, "");
                        StatsReceiver.broadcastStats(appContext, "noshow", null);
                        IntentUtil.sendExternalBroadcast(appContext, "noshow", IntentUtil.EXTERNAL_BROADCAST_TYPE.crashlytics, "");
                        sendCallEndedBroadcast("COMPLETED_DISABLED");
                    }
                } else if ((phoneStateData.isIncomingCall() && currentSetting.isMissedCallInContacts()) ||
                        (!phoneStateData.isIncomingCall() && currentSetting.isNoAnswerInContacts()))
                {
                    startUnknownActivity("Starting unknown for incompleted missed or no answer", search);
                } else {
                    DebugLog.i(TAG, "Not starting...settings off 2");
                    StatsReceiver.broadcastStats(appContext, "noshow_settings", null);
                    IntentUtil.sendExternalBroadcast(appContext, "noshow_settings", IntentUtil.EXTERNAL_BROADCAST_TYPE.crashlytics, "");
                    StatsReceiver.broadcastStats(appContext, "noshow", null);
                    IntentUtil.sendExternalBroadcast(appContext, "noshow", IntentUtil.EXTERNAL_BROADCAST_TYPE.crashlytics, "");

                    if (phoneStateData.isIncomingCall()) {
                        sendCallEndedBroadcast("MISSEDCALL_DISABLED");
                    } else {
                        sendCallEndedBroadcast("NOANSWER_DISABLED");
                    }
                }
            } else {
                // Known caller: a completed call follows the completed-call setting, and an
                // unanswered call follows the missed or no-answer setting for its direction.
                isCallCompleted = phoneStateData.isLastCallSuccessful();

                if (isCallCompleted) {
                    DebugLog.i(TAG, "searchResultReady()  completed1");

                    if (currentSetting.isCompletedCallEnabled()) {

                        DebugLog.i(TAG, "searchResultReady()");
                        startAftercallActivity("isCurrentCallCompleted");
                    } else {
                        DebugLog.i(TAG, "Not showing AC. Completed call and completed call turned off in settings");
                        StatsReceiver.broadcastStats(appContext, "noshow_settings", null);
                        IntentUtil.sendExternalBroadcast(appContext, "noshow_settings", IntentUtil.EXTERNAL_BROADCAST_TYPE.crashlytics, "");

                        StatsReceiver.broadcastStats(appContext, "noshow", null);
                        IntentUtil.sendExternalBroadcast(appContext, "noshow", IntentUtil.EXTERNAL_BROADCAST_TYPE.crashlytics, "");
                        sendCallEndedBroadcast("COMPLETED_DISABLED");
                    }

                } else {
                    isIncommingCall = phoneStateData.isIncomingCall();

                    // Example: an outgoing call nobody answered, with no-answer enabled, starts
                    // the aftercall. With it disabled, a no-show is tracked and
                    // "CALL_ENDED_NOANSWER_DISABLED" is sent.
                    if ((isIncommingCall && currentSetting.isMissedCallInContacts()) || (!isIncommingCall && currentSetting.isNoAnswerInContacts()))
                    {
                        DebugLog.i(TAG, "Start aftercall from in-complete call with no contact\n" +
                                "Here are the params: Incoming=" + phoneStateData.isIncomingCall() +
                                ", currentSetting.isMissedCallInContacts=" + currentSetting.isMissedCallInContacts() +
                                ", currentSetting.isNoAnswerInContacts=" + currentSetting.isNoAnswerInContacts());
                        startAftercallActivity("inCompletedCallServerResultReceived");
                    } else {
                        DebugLog.warn(TAG, "Not starting activity.\n" +
                                "Here are the params: Incoming=" + phoneStateData.isIncomingCall() +
                                ", currentSetting.isMissedCallInContacts=" + currentSetting.isMissedCallInContacts() +
                                ", currentSetting.isNoAnswerInContacts=" + currentSetting.isNoAnswerInContacts());

                        StatsReceiver.trackNoShow(appContext);
                        StatsReceiver.broadcastStats(appContext, "noshow_settings", null);
                        IntentUtil.sendExternalBroadcast(appContext, "noshow_settings", IntentUtil.EXTERNAL_BROADCAST_TYPE.crashlytics, "");

                        StatsReceiver.broadcastStats(appContext, "noshow", null);
                        IntentUtil.sendExternalBroadcast(appContext, "noshow", IntentUtil.EXTERNAL_BROADCAST_TYPE.crashlytics, "");

                        if (phoneStateData.isIncomingCall()) {
                            sendCallEndedBroadcast("MISSEDCALL_DISABLED");
                        } else {
                            sendCallEndedBroadcast("NOANSWER_DISABLED");
                        }
                    }
                }
            }
        } catch (Exception e) {
            sendCallEndedBroadcast("SEARCHERROR");
        }
    }

    /**
     * Starts the aftercall activity if the SDK is ready and the phone is idle.
     *
     * @param activity
     */
    private void startAftercallActivity(String activity) {
        try {
            Intent intent;

            DebugLog.i(TAG, "************clientConfig.getWaitForSms() = " + clientConfig.getCallConfig().getWaitForSms());
            if (clientConfig != null) {
                // A wait-for-SMS value of -1 holds the aftercall. The WIC is told to hold for the
                // SMS and no activity starts. A later intent flagged "shouldTriggerAcFromSms" runs
                // the call-end flow again, and resetValues sets the value back to 0 at the next
                // call.
                if (clientConfig.getCallConfig().getWaitForSms() == -1) {
                    DebugLog.i(TAG, "halting aftercall for user to send sms");

                    if (wicController != null) {
                        wicController.holdForSms();
                    }
                    sendCallEndedBroadcast("WAITFORSMS");
                    return;
                } else if (!clientConfig.getLegislationConfig().isSdkInitialized()) {
                    DebugLog.error(TAG, "Calldorado not initialized yet ...");

                    sendCallEndedBroadcast("SDKNOTINITIALIZED");
                    return;
                }
            }

            DebugLog.i(TAG, "generateIntentToActivity from = " + activity);

            if (wicController != null) {
                // The WIC controller is told the aftercall is starting before the activity is
                // launched.
                wicController.setAftercallStarted(true);
            }
            intent = new Intent(appContext, CallerIdActivity.class);

            intent.putExtra("from", "generateIntentToActivity");

            intent.setFlags(343932932);
            // The activity starts only when the stored phone state is 0, the idle state; otherwise
            // a no-show is tracked with "ERROR_PHONESTATENOTIDLE". The idle branch of
            // onCallStateChanged stores the idle state before calling onCallEnded, so a normal
            // hangup passes this check.
            if (CalldoradoApplication.getInstance(appContext.getApplicationContext()).getPhoneStateData().getPhoneState() == 0) {
                try {
                    DebugLog.i(TAG, "Starting calleridactivity " + intent);
                    appContext.startActivity(intent);
                    sendCallEndedBroadcast("ACTIVITYSTARTED");
                    InvestigationHelper.record(appContext, "INVESTIGATION_KEY_AFTERCALL_STARTED");
                } catch (ActivityNotFoundException e) {
                    sendCallEndedBroadcast("ERROR_ACTIVITYNOTFOUND");
                    DebugLog.i(TAG, "generateIntentToActivity: 1");
                    e.printStackTrace();
                } catch (IllegalArgumentException e) {
                    sendCallEndedBroadcast("ERROR_ACTIVITYILLEGALARGUMENTS");
                    DebugLog.i(TAG, "generateIntentToActivity: 2");
                    e.printStackTrace();
                } catch (Exception e) {
                    sendCallEndedBroadcast("ERROR_ACTIVITYSTART");
                    DebugLog.i(TAG, "generateIntentToActivity: 3");
                    e.printStackTrace();
                }
            } else {
                sendCallEndedBroadcast("ERROR_PHONESTATENOTIDLE");
                StatsReceiver.trackNoShow(appContext);
                DebugLog.i(TAG, "Skipping start of activity");
            }

        } catch (
                Exception e) {
            sendCallEndedBroadcast("ERROR_ACTIVITYINTENT");
        }
    }

    /**
     * Starts the aftercall for an unknown caller if the settings allow it.
     *
     * @param activity String
     * @param search   Search object
     */
    private void startUnknownActivity(String activity, Search search) {
        DebugLog.i(TAG, "startUnknown from: " + activity);

        // shouldShowUnknown returns false, with its own no-show stats, when unknown callers are
        // disabled or the number is on the no-show list.
        if (shouldShowUnknown()) {
            // When the search is missing, the phone is not idle or the status code is 101, the
            // aftercall starts only for a number that is not valid. Otherwise it starts directly.
            // The null check comes first, so getStatusCode is never called on a null search.
            if (search == null || phoneStateData.getPhoneState() != TelephonyManager.CALL_STATE_IDLE ||
                    search.getStatusCode().intValue() == 101
            ) {
                if (!TelephonyUtil.isValidNumber(phoneStateData.getPhoneNumber())) {
                    startAftercallActivity("startUnknown");
                }
            } else {
                startAftercallActivity("startUnknown");
            }
        } else {
            DebugLog.warn(TAG, "Not starting unknown activity...");
        }
    }

    /**
     * Calls postPopulateSearch for a valid, non-emergency number depending on the WIC and
     * missed call settings.
     */
    private void postPopulateTheWic() {
        // The formatted number, when present, replaces the trimmed raw number for all checks
        // below.
        String phoneNumber = TelephonyUtil.trimNumber(phoneStateData.getPhoneNumber());

        if (!TextUtils.isEmpty(phoneStateData.getFormattedNumber())) {
            phoneNumber = phoneStateData.getFormattedNumber();
        }

        // A number that is not valid ends the method here without any lookup.
        if (!TelephonyUtil.isValidNumber(phoneNumber)) {
            DebugLog.i(TAG, "postPopulateTheWic - Valid phonenumber");
            return;
        }

        // For an emergency number the WIC is removed, and any failure while removing it is
        // ignored.
        if (TelephonyUtil.isEmergencyNumber(CalldoradoApplication.getInstance(appContext).getEmergencyNumbers(appContext), phoneNumber)) {
            DebugLog.i(TAG, "postPopulateTheWic - emergency number!");
            try {
                wicController.destroy(true, "Emergency");
            } catch (Exception ignored) {
            }
        } else if (currentSetting.isWicEnabled()) {
            if (wicController.isShowing()) {
                postPopulateSearch(phoneNumber, true);
            }
        } else {
            if (phoneStateData.isIncomingCall()) {
                if (currentSetting.isMissedCallInContacts()) {
                    postPopulateSearch(phoneNumber, false);
                }
            } else {
                if (currentSetting.isNoAnswerInContacts()) {
                    postPopulateSearch(phoneNumber, false);
                }
            }
        }

    }

    /**
     * Contacts are resolved locally. With the WIC enabled a contact search is built for the WIC;
     * otherwise ready is cleared and the WIC removed. In both cases the contact search is stored
     * as the latest only if none exists, and listeners are notified. Non-contacts start the search
     * worker only when no latest search is stored, with the last argument true for outgoing calls.
     */
    private void postPopulateSearch(String phoneNumber, boolean isWicEnabledForContacts) {
        DebugLog.i(TAG, "startSearchFromPostPopulate: ");
        if (ContactApi.getInstance().getContact(appContext, phoneNumber) != null) {
            DebugLog.i(TAG, "startSearchFromPostPopulate: is contact!");
            if (currentSetting.isWicEnabled()) {
                DebugLog.i(TAG, "postPopulateTheWic - setting contact details on WIC");
                Search.createContactSearch(appContext, phoneNumber, phoneStateData.getPhoneNumber(), false);
            } else {
                DebugLog.i(TAG, "postPopulateTheWic - WIC not enabled for contacts, destroying it if it exists");
                phoneStateData.setReady(false);
                wicController.destroy(true, "ForegroundService postPopulateTheWic()");
            }
            if (clientConfig.getClientConfig().getLatestSearch() == null) {
                DebugLog.i(TAG, "startSearchFromPostPopulate: setting contact search");
                Search search = Search.createContactSearch(appContext, phoneNumber, phoneStateData.getPhoneNumber(), false);
                clientConfig.getClientConfig().setLatestSearch(search, "ForegroundService 4");
                Search.notifySearchReady(appContext);
            } else {
                DebugLog.i(TAG, "startSearchFromPostPopulate: contact search already set");
            }
        } else {
            DebugLog.i(TAG, "startSearchFromPostPopulate - generate search broadcast. With WIC = " + isWicEnabledForContacts);
            if (clientConfig.getClientConfig().getLatestSearch() == null) {
                DebugLog.i(TAG, "startSearchFromPostPopulate: cfg search is null");
                SearchReceiverWorker.startSearch(appContext, phoneNumber, !phoneStateData.isIncomingCall());
            } else {
                DebugLog.i(TAG, "startSearchFromPostPopulate: cfg search is NOT null");
            }

        }
    }

    /**
     * Resets the call state, shows the WIC if it is enabled and starts a search for the caller.
     * Stats are dispatched on a separate thread.
     *
     * @param isRing
     */
    private void onCallStarted(boolean isRing) {
        try {
            DebugLog.i(TAG, "onCallStarted: " + phoneStateData);

            // resetValues must come first, because it clears the latest search that the lookups
            // below test for null and sets the call direction they pass on.
            resetValues(isRing);

            if (Setting.getInstance(appContext).isWicEnabled()) {
                // The WIC is shown through a post to the main looper, so it runs on the main
                // thread after the current work returns.
                Handler handler = new Handler(Looper.getMainLooper());
                handler.post(this::showWicWhenVisible);

            } else {
                DebugLog.i(TAG, "onCallStarted: WIC IS DISABLED IN SETTINGS");
            }

            // Below Android 10 the start handler needs no runtime permission check; from Android
            // 10 it needs the required permissions. In both cases legislation must be enabled, its
            // value must not be 3, and the user must not have disabled the feature.
            if (android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.Q
                    || (RuntimePermissions.hasRequiredPermissions(appContext))) {
                if (clientConfig.getPrivacyConfig().getLegislation() != 3 && clientConfig.getPrivacyConfig().isLegislationEnabled() && !currentSetting.isCalldoradoDisabled()) {
                    application.handleCallStarted();
                }
            }

            // Parsed as (clid not null and equal to "0") or handshake not done. On that path the
            // referral is fetched, permissions are handled when it arrives, and no caller lookup
            // starts for this call.
            if (application.getConfigs().getLegislationConfig().getClid() != null && "0".compareTo(application.getConfigs().getLegislationConfig().getClid()) == 0 || !application.getConfigs().getLegislationConfig().isHandshakeDone()) {
                DebugLog.i(TAG, " Clid = " + application.getConfigs().getLegislationConfig().getClid() + ", handshake = " + application.getConfigs().getLegislationConfig().isHandshakeDone());
                CampaignUtil.fetchReferral(appContext, new CampaignUtil.ReferralListener() {
                    @Override
                    public void onReferralReceived(String clid) {

                        CalldoradoPermissionHandler.handlePermissions(appContext, "ForegroundService");
                    }
                });
            } else {
                String phoneNumber = TelephonyUtil.trimNumber(phoneStateData.getPhoneNumber());
                // Only a valid, non-emergency number is looked up. Emergency numbers are only
                // logged.
                if (TelephonyUtil.isValidNumber(phoneNumber)) {
                    boolean isEmergencyNumber = TelephonyUtil.isEmergencyNumber(
                            CalldoradoApplication.getInstance(appContext).getEmergencyNumbers(appContext), phoneNumber);
                    if (!isEmergencyNumber) {
                        DebugLog.i(TAG, " Phonenumber is valid " + phoneNumber);
                        boolean isContact = ContactApi.getInstance().getContact(appContext, phoneNumber) != null;

                        // A non-contact starts the search worker only if no latest search is
                        // stored, with true passed for outgoing calls.
                        if (!isContact) {
                            DebugLog.i(TAG, "Started call generate search");
                            if (clientConfig.getClientConfig().getLatestSearch() == null) {
                                SearchReceiverWorker.startSearch(appContext, phoneNumber, !phoneStateData.isIncomingCall());
                            }
                        }

                        // A contact gets a local search. The lookup used the trimmed number, and
                        // the first item's first phone is given the number as stored from the
                        // broadcast.
                        if (isContact) {
                            Search search = Search.createContactSearch(appContext, phoneNumber, phoneStateData.getPhoneNumber(), false);
                            if (Search.hasItems(search) &&
                                    search.getItems().get(0).isContact()) {
                                search.getItems().get(0).getPhones().get(0).setRawNumber(phoneStateData.getPhoneNumber());
                            }
                            if (search != null) {
                                DebugLog.debug(TAG, "onCallStarted search = " + search.toString());
                            }
                            // An existing latest search is kept, and the contact search is stored
                            // only when none is set.
                            if (clientConfig.getClientConfig().getLatestSearch() == null) {
                                clientConfig.getClientConfig().setLatestSearch(search, "ForegroundService 4");
                            }
                        }
                    } else {
                        DebugLog.i(TAG, "Emergenzy number. Number is = " + phoneNumber);
                    }
                }
            }
            DebugLog.i(TAG, "onCallStarted: " + phoneStateData.toString());
            // Stats are dispatched on a new thread, so the call-start flow does not wait for them.
            new Thread() {
                @Override
                public void run() {
                    StatsDispatcher.dispatch(appContext, "PhoneStateReceiver");
                }
            }.start();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    private void showWicWhenVisible() {
        // The callback only logs once the WIC reports that it is visible.
        wicController.show(appContext, LegacyForegroundService::logWicVisible);
    }

    private static void logWicVisible() {
        DebugLog.i(TAG, "Wic is visible");
    }

    /**
     * Stops the service once the phone is idle, otherwise waits another timeout.
     */
    private void onTimeout(long timeout) {
        if (finished) return;
        // 0 is the idle state. The service stops only when no call is active; otherwise the same
        // delay is scheduled again.
        if (CalldoradoApplication.getInstance(this).getPhoneStateData().getPhoneState() == 0) {

            finishService();
            DebugLog.i(TAG, "Shutting down service from timeout");
        } else {
            startTimeout(timeout);
        }
    }

    private void startForegroundIntent(Intent intent) {
        // ContextCompat calls startForegroundService on Android O and later and startService on
        // older versions.
        ContextCompat.startForegroundService(this, intent);
    }

    public void startServiceOnMainThread(Intent intent) {
        // The start is posted to the main looper, so this may be called from any thread.
        new Handler(Looper.getMainLooper()).post(() -> startForegroundIntent(intent));
    }

    /**
     * If no number is known yet, reads it from the call log and starts a search for it.
     */
    private void readCallLogNumber() {
        // Runs only when no number is stored and READ_CALL_LOG is granted. The result arrives
        // later through the registered callback.
        if ((phoneStateData.getPhoneNumber() == null || TextUtils.isEmpty(phoneStateData.getPhoneNumber())) && PermissionHelper.hasPermission(appContext, Manifest.permission.READ_CALL_LOG)) {
            CallLogReader.getInstance(appContext).registerCallLogListener(new ListenerHandler(new ResultCallback() {
                @Override
                public void onResult(Object result) {
                    DebugLog.i(TAG, "onThreadWorkFinished()");
                    if (result instanceof CallLogObject) {
                        String number = ((CallLogObject) result).getNumber();
                        DebugLog.i(TAG, "number = " + number);
                        if (!TextUtils.isEmpty(number)) {
                            number = TelephonyUtil.normalizeNumber(number);
                            number = TelephonyUtil.trimNumber(number);

                            DebugLog.i(TAG, "number normalized and trimmed = " + number);
                            // The stored number is checked again inside the callback, since a
                            // broadcast may have stored one while the log was read. A stored
                            // number wins, and the log result is dropped.
                            if (TextUtils.isEmpty(number) || !TextUtils.isEmpty(phoneStateData.getPhoneNumber())) {
                                return;
                            }
                            // Every plus sign is removed before the digit check. Example:
                            // "+4512345678" becomes "4512345678", which is all digits and
                            // positive, so it is used. A value of all zeros has signum 0 and is
                            // treated as hidden.
                            String digits = number.replace("+", "");
                            if (TextUtils.isDigitsOnly(digits) && Math.signum(Long.valueOf(digits)) == 1) {
                                DebugLog.i(TAG, "onThreadWorkFinished: Math.signum(Long.valueOf(number) = " + Math.signum(Long.valueOf(digits)));
                                DebugLog.i(TAG, "Doing post-search with " + number);
                                // The number is stored only while the data is not ready, matching
                                // the rule in processIntent.
                                if (!phoneStateData.isReady()) {

                                    phoneStateData.setPhoneNumber(number);
                                }
                                // Contacts get a local search that is stored and announced at
                                // once. Other numbers go to the search worker, with true passed
                                // for outgoing calls.
                                if (ContactApi.getInstance().getContact(appContext, number) != null) {
                                    Search search = Search.createContactSearch(appContext, number, number, false);
                                    clientConfig.getClientConfig().setLatestSearch(search, "ForegroundService 3");
                                    Search.notifySearchReady(appContext);
                                } else {
                                    SearchReceiverWorker.startSearch(appContext, number, !phoneStateData.isIncomingCall());
                                }
                            } else {
                                DebugLog.warn(TAG, "onThreadWorkFinished: number is hidden");
                            }
                        }
                    } else {
                        DebugLog.i(TAG, "onThreadWorkFinished: number invalid!");
                    }
                }
            }));
        }
    }

    /**
     * Stores the current day of the year if it has changed.
     */
    private void updateDayOfYear() {
        LegislationConfig config = clientConfig.getLegislationConfig();
        long timestamp = System.currentTimeMillis();
        Date date = new Date(timestamp);
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        // The calendar uses the default time zone and locale. Example: 1 February gives 32, which
        // is stored only when it differs from the saved day.
        int dayOfYear = cal.get(Calendar.DAY_OF_YEAR);
        if (dayOfYear != config.getLastDayOfYear()) {
            config.setLastDayOfYear(dayOfYear);
        }
    }

    private void onCallStateChanged(int currentState) {
        // Ringing starts an incoming call. Off-hook records the start time and starts an outgoing
        // call only when coming from idle, so an incoming call that goes from ringing to off-hook
        // is not started twice. Idle ends the call.
        switch (currentState) {
            case TelephonyManager.CALL_STATE_RINGING:
                DebugLog.i(TAG, "CALL_STATE_RINGING 1");
                onCallStarted(true);
                break;
            case TelephonyManager.CALL_STATE_OFFHOOK:
                // For an answered incoming call this replaces the ring time set in resetValues, so
                // the measured length starts at pickup.
                phoneStateData.setTimeWhenCallWasInitiated(System.currentTimeMillis());
                DebugLog.i(TAG, "CALL_STATE_OFFHOOK 1");
                if (previousState == TelephonyManager.CALL_STATE_IDLE) {
                    onCallStarted(false);
                }
                break;
            case TelephonyManager.CALL_STATE_IDLE:
                DebugLog.i(TAG, "Destroyed from CALL_STATE_IDLE");
                // Ready is cleared so broadcasts of the next call can store a new number.
                phoneStateData.setReady(false);
                // Removes the WIC when the call ends
                wicController.destroy(true, "CALLSTATE IDLE");

                long countTimeCallWasInitiated = System.currentTimeMillis();
                // Example: off-hook at 10:00:00.000 and idle at 10:00:45.500 give 45500 ms.
                long callLengthInMs = (countTimeCallWasInitiated - phoneStateData.getTimeWhenCallWasInitiated());
                phoneStateData.setCurrentCallLength(callLengthInMs);
                if (phoneStateData.isIncomingCall()) {
                    DebugLog.i(TAG, "CALL_STATE_IDLE 1");
                    // An incoming call counts as answered only if the state before idle was
                    // off-hook. Ringing straight to idle means missed or rejected.
                    if (previousState == TelephonyManager.CALL_STATE_OFFHOOK) {
                        // Incoming call picked up and now ended
                        DebugLog.i(TAG, "CALL_STATE_IDLE 2");
                        phoneStateData.setLastCallSuccessful(true);

                    } else {
                        // Incoming call. Missed/rejected
                        DebugLog.i(TAG, "CALL_STATE_IDLE 3      previousState = " +
                                previousState +
                                ",     callLengthInMs = " +
                                callLengthInMs +
                                ",   phoneNumber=" + phoneStateData.getPhoneNumber());

                        phoneStateData.setLastCallSuccessful(false);
                    }
                } else {
                    DebugLog.i(TAG, "CALL_STATE_IDLE 4");

                    // Outgoing calls are off-hook from dialing, so the answered flag comes from
                    // the length. With a constant of 10000 ms, a 45500 ms call counts as answered
                    // and an 8000 ms call does not. If the previous state was not off-hook, the
                    // flag is not changed here.
                    if (previousState == TelephonyManager.CALL_STATE_OFFHOOK) {
                        DebugLog.i(TAG, "CALL_STATE_IDLE 5");

                        phoneStateData.setCurrentCallLength(callLengthInMs);
                        phoneStateData.setLastCallSuccessful(callLengthInMs > clientConfig.getClientConfig().getCompletedCallTimeConstantMs());
                    }
                }

                // Used only to build the debug log text below. Durations are formatted with the
                // same pattern as times.
                Format formatter = new SimpleDateFormat("HH:mm:ss.SSS", Locale.US);
                String callState;
                if (phoneStateData.isIncomingCall()) {
                    String calledDenied = "call was refused";
                    if (phoneStateData.isLastCallSuccessful()) {
                        calledDenied = "call was picked up";
                    }
                    callState = "incoming completed call: " +
                            phoneStateData.isLastCallSuccessful() + " because " + calledDenied;
                } else {
                    callState = "outgoing completed call: " +
                            phoneStateData.isLastCallSuccessful() +
                            " because " +
                            formatter.format(callLengthInMs) +
                            " > " + formatter.format(clientConfig.getClientConfig().getCompletedCallTimeConstantMs());
                }

                DebugLog.debug(TAG, "PhoneStateData.getTimeWhenCallWasInitiated(): " +
                        formatter.format(phoneStateData.getTimeWhenCallWasInitiated()) +
                        "\nPhoneStateReceiver callHangupTimeInMs: " +
                        formatter.format(countTimeCallWasInitiated) +
                        "\nclientConfig.getCompletedCallTimeConstantMs(): " +
                        formatter.format(clientConfig.getClientConfig().getCompletedCallTimeConstantMs()) +
                        "\nCallLength without reading the log: " +
                        formatter.format(callLengthInMs) +
                        "\n" + callState);


                // The minimum is given in seconds and converted to ms. Example: a minimum of 5
                // gives 5000 ms, so a 45500 ms call is saved as an event.
                if (callLengthInMs > clientConfig.getClientConfig().getMinCallLengthSeconds() * 1000) {
                    saveCallEvent(phoneStateData.getPhoneNumber());
                }
                DebugLog.i(TAG, "CALL_STATE_IDLE 6 " + "previousState=" + previousState + ", state=" + currentState);

                // previousState and the stored state are set to idle before onCallEnded, because
                // startAftercallActivity launches only when the stored state is idle.
                previousState = currentState;
                phoneStateData.setPhoneState(currentState);
                onCallEnded();

                break;
        }
    }

    private void saveCallEvent(String phoneNumber) {


        // The shared static DATE_FORMAT is set to UTC on each call before formatting. The change
        // stays on that formatter for every other user of it.
        EventModel.DATE_FORMAT.setTimeZone(TimeZone.getTimeZone("UTC"));
        String termDate = EventModel.DATE_FORMAT.format(Calendar.getInstance().getTime());
        // The event is stored with the current UTC time and the phone number, under the unknown
        // category and the phone-call source.
        EventRepository.getInstance(appContext).insert(new EventModel(EventModel.Category.UNKNOWN,
                false,
                false,
                false,
                EventModel.Source.PHONECALL,
                termDate,
                "unknown",
                phoneNumber
        ));
    }

    /**
     * Creates the low-importance channel of the foreground notification (O and later); creating
     * it again has no effect.
     */
    public static void createNotificationChannel(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel id matches the one used by both notification builders below. The channel
            // has low importance and shows no badge.
            NotificationChannel channel = new NotificationChannel("new_calldorado_foreground_service",
                    context.getString(R.string.b), NotificationManager.IMPORTANCE_LOW);
            channel.setDescription(context.getString(R.string.a));
            channel.setShowBadge(false);
            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
            if (notificationManager != null) notificationManager.createNotificationChannel(channel);
        }
    }

    /**
     * Creates the notification channel and the notification shown while the service runs in the foreground.
     *
     * @return
     */
    private Notification createForegroundNotification() {
        createNotificationChannel(appContext);

        // The initial notification passed to startForeground. showNotification later replaces it
        // under the same id with the caller's details.
        Notification notification = new NotificationCompat.Builder(this, "new_calldorado_foreground_service")
                .setContentTitle("Call started")
                .setContentText("")
                .setSmallIcon(R.drawable.P)
                .setColor(-1)
                .setPriority(-1)
                .build();
        return notification;
    }

    private void showNotification(Search search, boolean silent) {
        // Nothing is posted after finishService. The notification is posted under the foreground
        // id, replacing the initial one, and only when POST_NOTIFICATIONS is granted; only then is
        // the 20-second idle check scheduled.
        if (!finished) {
            Notification notification = buildNotification(search, silent);
            NotificationManagerCompat notificationManager = NotificationManagerCompat.from(appContext);

            if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED) {
                notificationManager.notify(11553353, notification);
                startTimeout(20000L);
            }
        }
    }

    /**
     * Builds the notification with the caller's name and number.
     * If the name is still the default one after three seconds, the notification is
     * refreshed with the latest search.
     *
     * @return Notification object that is built for the foreground service
     */
    private Notification buildNotification(final Search search, boolean silent) {

        // Without the application instance the title stays empty, and the translated defaults
        // below are skipped.
        String title = application == null ? "" : Translations.getInstance(appContext).notificationTitle;

        String name = null;
        String phoneNumber = "";


        name = Search.getName(search);
        String searchNumber = Search.getNumber(search);

        DebugLog.i(TAG, "getNotification 1: name: " + name + ", number: " + searchNumber + ", " + (search == null));

        // With no name, the default caller name is used together with the search number if there
        // is one. An empty name becomes the empty-caller text with its periods removed. Otherwise
        // the name is shown with the search number. With no search at all, the text is the default
        // caller name followed by a space.
        if (name == null) {
            if (application != null) {
                name = Translations.getInstance(appContext).defaultCallerName;
            }
            if (searchNumber != null) {
                phoneNumber = searchNumber;
            }
        } else {
            if (name.equals("") && application != null) {
                name = Translations.getInstance(appContext).emptyCallerName.replace(".", "");
            }
            phoneNumber = searchNumber;
        }

        displayName = name;
        // Each build schedules one check three seconds later on the current looper. While the
        // shown name is still the default caller name and the service has not finished, the
        // notification is rebuilt from Search.getLatest(), which schedules the next check. The
        // refresh therefore repeats every three seconds until a name arrives or the service
        // finishes.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (application != null) {
                    String currentName = displayName;
                    if (currentName != null && currentName.equals(Translations.getInstance(appContext).defaultCallerName) && !finished) {
                        DebugLog.i(TAG, "run: updating notification");
                        showNotification(Search.getLatest(), false);
                    }
                }
            }
        }, 3 * 1000);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(appContext, "new_calldorado_foreground_service")
                .setContentTitle(title)
                .setContentText(name + " " + phoneNumber)
                .setColor(-1)
                .setPriority(-1);

        // silent changes only the small icon.
        if (silent) {
            builder.setSmallIcon(android.R.drawable.ic_popup_sync);
        } else {
            builder.setSmallIcon(android.R.drawable.stat_notify_sync_noanim);
        }

        Notification notification = builder.build();
        return notification;
    }

    private boolean shouldShowUnknown() {
        DebugLog.i(TAG, "shouldShowUnknown()");
        // Returns true only when unknown-caller aftercalls are enabled and the stored number is
        // not on the no-show list, compared ignoring case. Each false result sends the "noshow"
        // and "noshow_settings" stats and external broadcasts. A missing list counts as empty.
        if (currentSetting.isUnknownEnabled()) {
            NoShowList noShowList = clientConfig.getBlockingConfig().getNoShowList();
            if (noShowList != null) {
                for (String number : noShowList.getNoShowItems()) {
                    if (number.equalsIgnoreCase(phoneStateData.getPhoneNumber())) {
                        DebugLog.warn(TAG, "Not starting activity since the number is in the no-show list...returning");
                        StatsReceiver.broadcastStats(appContext, "noshow", null);
                        IntentUtil.sendExternalBroadcast(appContext, "noshow", IntentUtil.EXTERNAL_BROADCAST_TYPE.crashlytics, "");
                        StatsReceiver.broadcastStats(appContext, "noshow_settings", null);
                        IntentUtil.sendExternalBroadcast(appContext, "noshow_settings", IntentUtil.EXTERNAL_BROADCAST_TYPE.crashlytics, "");
                        return false;
                    }
                }
            }
            return true;
        } else {
            StatsReceiver.broadcastStats(appContext, "noshow", null);
            IntentUtil.sendExternalBroadcast(appContext, "noshow", IntentUtil.EXTERNAL_BROADCAST_TYPE.crashlytics, "");
            StatsReceiver.broadcastStats(appContext, "noshow_settings", null);
            IntentUtil.sendExternalBroadcast(appContext, "noshow_settings", IntentUtil.EXTERNAL_BROADCAST_TYPE.crashlytics, "");
            return false;
        }
    }
}
