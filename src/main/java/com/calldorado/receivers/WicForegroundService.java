/*
 * Runs as a foreground service for the length of a phone call, reacting to call-start and call-end
 * events and deciding after each call whether to open the after-call screen. onStartCommand puts
 * the service in the foreground with a "Call started" notification, registers the search listener,
 * and reads the "foreground_state_extra" value to pick onCallStarted or onCallEnded. The
 * call-start path records the start time, may trigger ad loading, and either runs referral and
 * permission handling or registers a callback that later hands the number to onNumberReceived for
 * a contact lookup or server search. The call-end path works out call length and whether the call
 * was completed, filters out emergency and blocked numbers, emits stats, and passes the search to
 * handleSearchResult, which opens CallerIdActivity or broadcasts a CALL_ENDED_ reason. Call state,
 * number and search live in the application's shared PhoneStateData and Configs, and finishService
 * or a re-arming timeout ends the service.
 */
package com.calldorado.receivers;

import static com.calldorado.util.IntentUtil.EXTERNAL_BROADCAST_TYPE.crashlytics;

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
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import androidx.annotation.Nullable;
import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.calldorado.Calldorado;
import com.calldorado.CalldoradoApplication;
import com.calldorado.android.R;
import com.calldorado.configs.Configs;
import com.calldorado.configs.LegislationConfig;
import com.calldorado.log.DebugLog;
import com.calldorado.permissions.CalldoradoPermissionHandler;
import com.calldorado.permissions.PermissionHelper;
import com.calldorado.permissions.PermissionStatus;
import com.calldorado.phone.CallLogObject;
import com.calldorado.phone.CallLogReader;
import com.calldorado.phone.ListenerHandler;
import com.calldorado.phone.PhoneStateData;
import com.calldorado.phone.ResultCallback;
import com.calldorado.phone.data_models.NoShowList;
import com.calldorado.receivers.chain.AbstractReceiver;
import com.calldorado.receivers.chain.CallStateCallback;
import com.calldorado.receivers.chain.SearchReceiverWorker;
import com.calldorado.search.Search;
import com.calldorado.search.contact.ContactApi;
import com.calldorado.stats.StatsDispatcher;
import com.calldorado.stats.StatsReceiver;
import com.calldorado.translations.Translations;
import com.calldorado.ui.aftercall.CallerIdActivity;
import com.calldorado.ui.aftercall.reengagement.database.dao.EventDao;
import com.calldorado.ui.aftercall.reengagement.database.dao.EventModel;
import com.calldorado.ui.debug_dialog_items.InvestigationTracker;
import com.calldorado.ui.settings.CallSettings;
import com.calldorado.ui.wic.WICController;
import com.calldorado.util.CampaignUtil;
import com.calldorado.util.IntentUtil;
import com.calldorado.util.PermissionsUtil;
import com.calldorado.util.TelephonyUtil;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * Call-start and call-end events arrive as separate start commands, so a running instance keeps
 * its fields between them. onCreate seeds previousCallState from the shared PhoneStateData, and
 * the call-end path then compares against it.
 */
public class WicForegroundService extends Service {

    private static final String TAG = "WicForegroundService";

    /**
     * onBind stores this instance in the binder before returning it, so a bound client can reach
     * the running service through it.
     */
    public final WicServiceBinder binder = new WicServiceBinder();
    /**
     * Built once in the constructor. It is only registered on PhoneStateData in onCallStarted when
     * the handshake is done and the client id is not "0". It forwards the number to
     * onNumberReceived unless the number is locked.
     */
    private final Calldorado.OnPhoneReadyCallback phoneReadyCallback;
    /**
     * Added to Search listeners in each onStartCommand and removed in finishService. The instance
     * receives this service.
     */
    Search.SearchListener searchCallback;
    private Context context;
    private PhoneStateData phoneStateData;
    private CalldoradoApplication application;
    private Configs configs;
    private WICController wicController;
    /**
     * Starts from the shared call state in onCreate and is reset to idle when older than two
     * hours. onCallEnded checks whether it was OFFHOOK to decide whether the call was answered,
     * then overwrites it with the current state.
     */
    private int previousCallState;
    private long lastCallStateTime;
    /**
     * Set by finishService and cleared at every onStartCommand. While set, showNotification, the
     * delayed notification refresh and scheduleServiceTimeout do nothing.
     */
    private boolean serviceFinished = false;
    private CallSettings currentSetting;

    /**
     * Holds the name last written into the notification. The three-second check in
     * buildNotification compares it with the pending-name placeholder to decide whether to
     * refresh.
     */
    private String displayName;
    /**
     * Both are replaced on every scheduleServiceTimeout call, so they hold only the most recently
     * armed timeout.
     */
    private Handler timeoutHandler;
    private Runnable timeoutRunnable;

    /**
     * Runs before onCreate, so context, configs and phoneStateData are still null here. The
     * callbacks created now must not fire until onCreate has filled those fields.
     */
    public WicForegroundService() {
        phoneReadyCallback = this::onPhoneReady;
        searchCallback = new ServiceSearchListener(this);

        displayName = "";
    }

    /**
     * Chooses between opening the after-call screen and reporting a no-show, using the finished
     * search and the user's CallSettings. Every no-show ends in a CALL_ENDED_ broadcast that names
     * the setting that blocked it. Any exception, such as a null search, ends as
     * CALL_ENDED_SEARCHERROR.
     */
    private void handleSearchResult(Search search) {
        try {
            String number = phoneStateData.getPhoneNumber();
            boolean unknownCallerFromServer = search.isUnknownCallerFromServer();
            DebugLog.i(TAG, "unknownCallerFromServer=" + unknownCallerFromServer);
            DebugLog.i(TAG, "searchResultReady: " + currentSetting.toString());
            String message = search.getDisplayText(context);
            // The display text is stored for this number before any branching, so it is kept even
            // when no screen is shown.
            CallLogReader.getInstance(context).saveSearchResult(number, message);
            // The known-number branch needs a valid number and no unresolved server "unknown"
            // flag. For example, unknownCallerFromServer=true with isResolved()=false goes to the
            // unknown branch. The same flag with isResolved()=true and a valid number stays in the
            // known branch.
            if (!(unknownCallerFromServer && !search.isResolved()) && TelephonyUtil.isValidNumber(number)) {
                // A completed call opens the screen only when the completed-call setting is on.
                // Otherwise it sends the noshow_settings and noshow stats and ends as
                // COMPLETED_DISABLED.
                if (phoneStateData.isCallCompleted()) {
                    DebugLog.i(TAG, "searchResultReady()  completed1");
                    if (currentSetting.isCompletedCallEnabled()) {
                        DebugLog.i(TAG, "searchResultReady()");
                        startAfterCallActivity("isCurrentCallCompleted");
                    } else {

                        DebugLog.i(TAG, "Not showing AC. Completed call and completed call turned off in settings");
                        StatsReceiver.broadcastStats(context, "noshow_settings", null);
                        IntentUtil.sendExternalBroadcast(context, "noshow_settings", crashlytics, "");
                        StatsReceiver.broadcastStats(context, "noshow", null);
                        IntentUtil.sendExternalBroadcast(context, "noshow", crashlytics, "");

                        broadcastCallEnded("COMPLETED_DISABLED");
                    }
                } else if ((phoneStateData.isIncoming() && currentSetting.isMissedCallInContacts())
                        || (!phoneStateData.isIncoming() && currentSetting.isNoAnswerInContacts())) {
                    // An unanswered call is judged by direction. Incoming calls use the
                    // missed-call setting and outgoing calls use the no-answer setting.
                    DebugLog.i(TAG, "Start aftercall from in-complete call with no contact\n" +
                            "Here are the params: " +
                            "Incoming=" + phoneStateData.isIncoming() +
                            ", currentSetting.isMissedCallInContacts=" + currentSetting.isMissedCallInContacts() +
                            ", currentSetting.isNoAnswerInContacts=" + currentSetting.isNoAnswerInContacts());
                    startAfterCallActivity("inCompletedCallServerResultReceived");
                } else {
                    DebugLog.w(TAG, "Not starting activity.\n" +
                            "Here are the params: " +
                            "Incoming=" + phoneStateData.isIncoming() +
                            ", currentSetting.isMissedCallInContacts=" + currentSetting.isMissedCallInContacts() +
                            ", currentSetting.isNoAnswerInContacts=" + currentSetting.isNoAnswerInContacts());

                    // Both settings are off for this direction, so the call is counted as a
                    // skipped after-call. The end reason tells the directions apart:
                    // MISSEDCALL_DISABLED for incoming, NOANSWER_DISABLED for outgoing.
                    StatsReceiver.trackAftercallSkipped(context);

                    StatsReceiver.broadcastStats(context, "noshow_settings", null);
                    IntentUtil.sendExternalBroadcast(context, "noshow_settings", crashlytics, "");
                    StatsReceiver.broadcastStats(context, "noshow", null);
                    IntentUtil.sendExternalBroadcast(context, "noshow", crashlytics, "");
                    if (phoneStateData.isIncoming()) {
                        broadcastCallEnded("MISSEDCALL_DISABLED");
                    } else {
                        broadcastCallEnded("NOANSWER_DISABLED");
                    }
                }
            } else {
                DebugLog.i(TAG, "Phonenumber is unknown");
                // Unknown-caller display is on. startUnknownActivity still applies the no-show
                // list, phone state and search status before any screen opens.
                if (currentSetting.isUnknownCallerEnabled()) {
                    DebugLog.i(TAG, "Unknown is registered      isSettingNoAnswer = " + currentSetting.isNoAnswerInContacts() +
                            ",     isCurrentCallCompleted = " + phoneStateData.isCallCompleted());

                    startUnknownActivity("NoResAct onInCompleteCallEnded", search);
                } else {
                    // Unknown-caller display is off, so a completed call shows nothing. The reason
                    // is UNKNOWN_DISABLED when completed calls are enabled and COMPLETED_DISABLED
                    // when they are not.
                    if (phoneStateData.isCallCompleted()) {
                        if (currentSetting.isCompletedCallEnabled()) {
                            DebugLog.i(TAG, "Setting Unknown = " + currentSetting.isUnknownCallerEnabled());
                            DebugLog.i(TAG,
                                    "Not showing aftercall due to setting deactivated for unknown caller");

                            StatsReceiver.broadcastStats(context, "noshow_settings", null);
                            IntentUtil.sendExternalBroadcast(context, "noshow_settings", crashlytics, "");
                            StatsReceiver.broadcastStats(context, "noshow", null);
                            IntentUtil.sendExternalBroadcast(context, "noshow", crashlytics, "");

                            broadcastCallEnded("UNKNOWN_DISABLED");
                        } else {
                            DebugLog.i(TAG, "Not starting...settings completed off 1");

                            StatsReceiver.broadcastStats(context, "noshow_settings", null);
                            IntentUtil.sendExternalBroadcast(context, "noshow_settings", crashlytics, "");
                            StatsReceiver.broadcastStats(context, "noshow", null);
                            IntentUtil.sendExternalBroadcast(context, "noshow", crashlytics, "");

                            broadcastCallEnded("COMPLETED_DISABLED");
                        }
                    } else {
                        // Call missed and unanswered missed call/incoming call
                        if ((phoneStateData.isIncoming() && currentSetting.isMissedCallInContacts()) ||
                                (!phoneStateData.isIncoming() && currentSetting.isNoAnswerInContacts())) {
                            startUnknownActivity("Starting unknown for incompleted missed or no answer", search);
                        } else {
                            DebugLog.i(TAG, "Not starting...settings off 2");

                            StatsReceiver.broadcastStats(context, "noshow_settings", null);
                            IntentUtil.sendExternalBroadcast(context, "noshow_settings", crashlytics, "");
                            StatsReceiver.broadcastStats(context, "noshow", null);
                            IntentUtil.sendExternalBroadcast(context, "noshow", crashlytics, "");

                            if (phoneStateData.isIncoming()) {
                                broadcastCallEnded("MISSEDCALL_DISABLED");
                            } else {
                                broadcastCallEnded("NOANSWER_DISABLED");
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Any failure while deciding still produces one end broadcast, so listeners hear how
            // the call ended.
            broadcastCallEnded("SEARCHERROR");
        }
    }

    /**
     * Launches CallerIdActivity after several gates. A wait-for-SMS value of -1 halts the overlay
     * and returns, and an uninitialised SDK also returns early. After that, the activity only
     * starts if the phone is idle at this moment. Each exit broadcasts a CALL_ENDED_ reason, such
     * as ACTIVITYSTARTED, WAITFORSMS or ERROR_PHONESTATENOTIDLE. The outer catch reports failures
     * before the launch as ERROR_ACTIVITYINTENT.
     */
    private void startAfterCallActivity(String from) {
        try {
            DebugLog.i(TAG,
                    "************clientConfig.getWaitForSms() = " + configs.getSmsConfig().getWaitForSms());
            if (configs != null) {
                // -1 is the value that means "wait for SMS". The overlay is told to halt rather
                // than be replaced, and no activity is started.
                if (configs.getSmsConfig().getWaitForSms() == -1) {
                    DebugLog.i(TAG,
                            "halting aftercall for user to send sms");
                    if (wicController != null) {
                        wicController.haltForSms();
                    }
                    broadcastCallEnded("WAITFORSMS");
                    return;
                } else if (!configs.getGeneralConfig().isSdkInitialized()) {
                    DebugLog.e(TAG,
                            "Calldorado not initialized yet ...");
                    broadcastCallEnded("SDKNOTINITIALIZED");
                    return;
                }
            }
            DebugLog.i(TAG, "generateIntentToActivity from = " + from);

            if (wicController != null) {
                // The overlay controller is told an after-call is starting before the activity
                // launch is attempted.
                wicController.setAftercallStarting(true);
            }

            // An ad load deferred by startForegroundSafely is taken here. The flag is cleared
            // before triggering, so one deferred request leads to at most one load, with the
            // call-end key as cause.
            if (CalldoradoApplication.getInstance(context).isAdLoadPending()) {
                CalldoradoApplication.getInstance(context).setAdLoadPending(false);
                triggerAdLoad(CallStateCallback.CallState.ON_CALL_END.getKey());
            }

            Intent intentToCallerIDActivity = new Intent(context, CallerIdActivity.class);
            intentToCallerIDActivity.putExtra("from", "generateIntentToActivity");
            // The service starts the activity from the application context, and Android needs
            // FLAG_ACTIVITY_NEW_TASK for that. CLEAR_TOP reuses an existing CallerIdActivity on
            // top of its task, and EXCLUDE_FROM_RECENTS keeps it out of the recents list.
            intentToCallerIDActivity.setFlags(
                    Intent.FLAG_ACTIVITY_NEW_TASK |
                            Intent.FLAG_ACTIVITY_CLEAR_TOP |
                            Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS |
                            Intent.FLAG_FROM_BACKGROUND);


            // The call state is read again at launch time. If a new call has begun since the
            // hang-up, the screen is skipped and counted as a skipped after-call.
            if (CalldoradoApplication.getInstance(context.getApplicationContext()).getPhoneStateData().getCallState() == TelephonyManager.CALL_STATE_IDLE) {
                try {
                    DebugLog.i(TAG,
                            "Starting calleridactivity " + intentToCallerIDActivity);
                    context.startActivity(intentToCallerIDActivity);
                    broadcastCallEnded("ACTIVITYSTARTED");
                    InvestigationTracker.record(context, "INVESTIGATION_KEY_AFTERCALL_STARTED");
                } catch (ActivityNotFoundException e) {
                    broadcastCallEnded("ERROR_ACTIVITYNOTFOUND");
                    DebugLog.i(TAG, "generateIntentToActivity: 1");
                    e.printStackTrace();
                } catch (IllegalArgumentException e) {
                    broadcastCallEnded("ERROR_ACTIVITYILLEGALARGUMENTS");
                    DebugLog.i(TAG, "generateIntentToActivity: 2");
                    e.printStackTrace();
                } catch (Exception e) {
                    broadcastCallEnded("ERROR_ACTIVITYSTART");
                    DebugLog.i(TAG, "generateIntentToActivity: 3");
                    e.printStackTrace();
                }
            } else {
                broadcastCallEnded("ERROR_PHONESTATENOTIDLE");
                StatsReceiver.trackAftercallSkipped(context);
                DebugLog.i(TAG,
                        "Skipping start of activity");

            }
        } catch (Exception e) {
            broadcastCallEnded("ERROR_ACTIVITYINTENT");
        }
    }

    /**
     * Opens the after-call screen for a caller without a resolved identity, but only if
     * shouldShowUnknown allows it. One route needs a search, an idle phone and a status code other
     * than 101. The other needs a number that fails TelephonyUtil.isValidNumber. A null search
     * with a valid number therefore opens nothing.
     */
    private void startUnknownActivity(String from, Search search) {
        DebugLog.i(TAG,
                "startUnknown from: " + from);
        if (shouldShowUnknown()) {
            if (search != null && phoneStateData.getCallState() == TelephonyManager.CALL_STATE_IDLE
                    && search.getStatusCode() != 101) {
                // start unknown
                startAfterCallActivity("startUnknown");
            } else if (!TelephonyUtil.isValidNumber(phoneStateData.getPhoneNumber())) {
                startAfterCallActivity("startUnknown");
            }
        } else {
            DebugLog.w(TAG,
                    "Not starting unknown activity...");
        }

    }

    /**
     * Fires from the handler armed by scheduleServiceTimeout. While the phone is not idle it
     * re-arms with the same delay, so with the 20000 ms notification timeout the state is checked
     * every 20 seconds until the call ends.
     */
    private void onServiceTimeout(long serviceTimeoutMs) {
        if (serviceFinished) {
            // Service already finished, don't schedule again
            return;
        }

        if (CalldoradoApplication.getInstance(this).getPhoneStateData().getCallState() == TelephonyManager.CALL_STATE_IDLE) {
            finishService();
            DebugLog.i(TAG, "Shutting down service from timeout");
        } else {
            scheduleServiceTimeout(serviceTimeoutMs);
        }
    }

    /**
     * If starting the service throws, the exception is swallowed and adLoadPending is set. The
     * next startAfterCallActivity then triggers the ad load it would have missed.
     */
    private void startForegroundSafely(Intent mIntent) {
        try {
            ContextCompat.startForegroundService(this, mIntent);
        } catch (Exception e) {
            e.printStackTrace();
            CalldoradoApplication.getInstance(context).setAdLoadPending(true);
        }
    }

    /**
     * Skipped when PhoneStateData is missing or the number is locked, so a locked number never
     * goes through onNumberReceived from this callback.
     */
    private void onPhoneReady(String aftercall) {
        if (phoneStateData != null && !phoneStateData.isNumberLocked()) {
            onNumberReceived(aftercall);
        }
    }

    /**
     * Reads the persisted flag that onAfterUpdateFirstCall clears, so this is true only until the
     * first call after an update is handled.
     */
    private boolean isFirstCallPending(Configs configs) {
        return configs.getGeneralConfig().isFirstCallAfterUpdate();
    }

    /**
     * Stores today's day of year (1–366, local time zone) only when it differs from the saved
     * value, so repeat calls on the same day do not write. For example, 1 February gives 32.
     */
    public static void saveDayOfYear(LegislationConfig legislationConfig) {
        Date date = new Date(System.currentTimeMillis());
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(date);
        int dayOfYear = calendar.get(Calendar.DAY_OF_YEAR);
        if (dayOfYear != legislationConfig.getSavedDayOfYear()) {
            legislationConfig.setSavedDayOfYear(dayOfYear);
        }
    }

    /**
     * Sends the after_update_first_call stat, then clears the flag so later calls do not repeat
     * it.
     */
    private void onAfterUpdateFirstCall(Configs configs) {
        StatsReceiver.broadcastStats(context, "after_update_first_call", null);
        configs.getGeneralConfig().setFirstCallAfterUpdate(false);
    }

    /**
     * Returns true only when unknown-caller display is enabled and the current number is not on
     * the configured no-show list. The list match is exact apart from letter case, and a null list
     * counts as empty. Both false outcomes send the noshow and noshow_settings stats.
     */
    private boolean shouldShowUnknown() {
        DebugLog.i(TAG,
                "shouldShowUnknown()");
        if (currentSetting.isUnknownCallerEnabled()) {
            NoShowList nsList = configs.getBlockConfig().getNoShowList();
            boolean shouldShowUnknown = true;
            if (nsList != null) {
                for (String numberOnList : nsList.getNumbers()) {
                    if (numberOnList.equalsIgnoreCase(phoneStateData.getPhoneNumber())) {
                        shouldShowUnknown = false;
                        break;
                    }
                }
            }
            if (!shouldShowUnknown) {
                DebugLog.w(TAG,
                        "Not starting activity since the number is in the no-show list...returning");
                StatsReceiver.broadcastStats(context, "noshow", null);
                IntentUtil.sendExternalBroadcast(context, "noshow", crashlytics, "");
                StatsReceiver.broadcastStats(context, "noshow_settings", null);
                IntentUtil.sendExternalBroadcast(context, "noshow_settings", crashlytics, "");
            }
            return shouldShowUnknown;
        } else {
            StatsReceiver.broadcastStats(context, "noshow", null);
            IntentUtil.sendExternalBroadcast(context, "noshow", crashlytics, "");
            StatsReceiver.broadcastStats(context, "noshow_settings", null);
            IntentUtil.sendExternalBroadcast(context, "noshow_settings", crashlytics, "");
        }
        return false;
    }

    /**
     * Fallback for when the call arrived without a number. It needs READ_CALL_LOG and reads the
     * last call-log entry asynchronously. The result is only used if PhoneStateData still has no
     * number when the callback runs, so a number set meanwhile from another source wins.
     */
    private void searchCallLogNumber() {
        if (phoneStateData.getPhoneNumber() == null || TextUtils.isEmpty(phoneStateData.getPhoneNumber())) {
            if (PermissionHelper.hasPermission(context, android.Manifest.permission.READ_CALL_LOG)) {

                CallLogReader.getInstance(context).readLastCall(new ListenerHandler(new ResultCallback() {
                    @Override
                    public void onResult(Object resultObject) {
                        DebugLog.i(TAG,
                                "onThreadWorkFinished()");
                        if (resultObject instanceof CallLogObject) {
                            String number = ((CallLogObject) resultObject).getNumber();
                            DebugLog.i(TAG,
                                    "number = " + number);
                            if (!TextUtils.isEmpty(number)) {
                                number = TelephonyUtil.normalizeNumber(TelephonyUtil.trimNumber(number));
                                DebugLog.i(TAG,
                                        "number normalized and trimmed = " + number);
                                if (!TextUtils.isEmpty(number) &&
                                        TextUtils.isEmpty(phoneStateData.getPhoneNumber())) {

                                    // A leading plus is dropped before the digit check. For
                                    // example, "+4512345678" becomes "4512345678", which is digits
                                    // only with sign 1 and is used. "0000" has sign 0 and is
                                    // logged as hidden. Digit strings outside the long range make
                                    // Long.valueOf throw NumberFormatException.
                                    String cleanNumber = number.replace("+", "");

                                    if (TextUtils.isDigitsOnly(cleanNumber) &&
                                            Math.signum(Long.valueOf(cleanNumber)) == 1) {

                                        DebugLog.i(TAG,
                                                "onThreadWorkFinished: " +
                                                        "Math.signum(Long.valueOf(number) = " + Math.signum(Long.valueOf(cleanNumber)));
                                        DebugLog.i(TAG,
                                                "Doing post-search with " + number);

                                        // A locked number is not overwritten, but the search below
                                        // still runs with the number from the call log.
                                        if (!phoneStateData.isNumberLocked()) {
                                            phoneStateData.setPhoneNumber(number);
                                        }
                                        // A contact match builds the search locally, stores it and
                                        // notifies listeners at once. Any other number starts a
                                        // server search, flagged as outgoing when the call was not
                                        // incoming.
                                        if (ContactApi.getApi().getContact(context, number) != null) {
                                            Search search = Search.fromContact(context, number, number, false);
                                            configs.getClientConfig().setSearch(search, "WicForegroundService 3");
                                            Search.notifySearchReady(context);

                                        } else {
                                            SearchReceiverWorker.startSearch(
                                                    context,
                                                    number,
                                                    !phoneStateData.isIncoming());
                                        }
                                    } else {
                                        DebugLog.w(TAG,
                                                "onThreadWorkFinished: number is hidden");
                                    }
                                }
                            }
                        } else {
                            DebugLog.i(TAG,
                                    "onThreadWorkFinished: number invalid!");
                        }
                    }
                }));

            }
        }
    }

    /**
     * Records the call as an event with status UNKNOWN and type PHONECALL. The UTC zone is set on
     * the shared static EventModel.DATE_FORMAT, so every later use of that formatter also produces
     * UTC.
     */
    private void saveCallEvent(String phoneNumber) {
        String timeNow;

        EventModel.DATE_FORMAT.setTimeZone(TimeZone.getTimeZone("UTC"));
        timeNow = EventModel.DATE_FORMAT.format(Calendar.getInstance().getTime());

        EventDao.getInstance(context)
                .insert(new EventModel(
                        EventModel.Status.UNKNOWN, false,
                        false, false, EventModel.Type.PHONECALL,
                        timeNow, "unknown", phoneNumber));
    }

    /**
     * Sends three stats per call: a total, one for the direction and one for the outcome. Only the
     * total also goes out as an external broadcast. An answered outgoing call, for example, yields
     * phone_calls, phone_calls_outgoing and phone_calls_outgoing_answered.
     */
    private void logCallTypeStats() {
        // Track call type stats
        StatsReceiver.broadcastStats(context, "phone_calls", null);
        IntentUtil.sendExternalBroadcast(context, "phone_calls", crashlytics, "");

        boolean isIncomingCall = phoneStateData.isIncoming();
        boolean isAnswered = phoneStateData.isCallCompleted();

        if (isIncomingCall) {
            StatsReceiver.broadcastStats(context, "phone_calls_incoming", null);
            if (isAnswered) {
                StatsReceiver.broadcastStats(context, "phone_calls_incoming_answered", null);
            } else {
                StatsReceiver.broadcastStats(context, "phone_calls_incoming_unanswered", null);
            }
        } else {
            StatsReceiver.broadcastStats(context, "phone_calls_outgoing", null);
            if (isAnswered) {
                StatsReceiver.broadcastStats(context, "phone_calls_outgoing_answered", null);
            } else {
                StatsReceiver.broadcastStats(context, "phone_calls_outgoing_unanswered", null);
            }
        }
    }

    /**
     * Adds a fixed prefix to the reason, so "BLOCKED" becomes "CALL_ENDED_BLOCKED".
     */
    private void broadcastCallEnded(String endReason) {
        IntentUtil.sendExternalBroadcast(
                context,
                "CALL_ENDED_" + endReason, crashlytics, "");
    }

    /**
     * Handles hang-up: removes the overlay, measures the call, sets the completion flag, saves an
     * event, applies the emergency and block filters, then routes a search to handleSearchResult.
     * finishService runs after the normal path and after a caught exception. The emergency and
     * blocked branches return before reaching it.
     */
    private void onCallEnded() {
        try {
            DebugLog.i(TAG, "Destroyed from CALL_STATE_IDLE");

            phoneStateData.setActive(false);
            wicController.destroy(true, "CALLSTATE IDLE");

            long callStoppedTime = System.currentTimeMillis();

            // The length is measured from the start time saved by onCallStarted to now.
            long callLengthInMs = callStoppedTime - phoneStateData.getTimeWhenCallWasInitiated();
            phoneStateData.setCallLength(callLengthInMs);

            String completedMessage;
            // An incoming call counts as answered only if the previous state was OFFHOOK; ringing
            // straight to idle means it was not answered. An outgoing call is completed when it
            // was OFFHOOK and lasted longer than the configured constant. With a 5000 ms constant,
            // a 4000 ms call is not completed and a 12000 ms call is. If an outgoing call never
            // went OFFHOOK, the flag is left unchanged.
            if (phoneStateData.isIncoming()) {
                DebugLog.i(TAG, "CALL_STATE_IDLE 1");
                if (previousCallState == TelephonyManager.CALL_STATE_OFFHOOK) {
                    DebugLog.i(TAG, "CALL_STATE_IDLE 2");
                    phoneStateData.setCallCompleted(true);
                } else {
                    DebugLog.i(TAG, "CALL_STATE_IDLE 3" +
                            "      previousState = " + previousCallState +
                            ",     callLengthInMs = " + callLengthInMs +
                            ",   phoneNumber=" + phoneStateData.getPhoneNumber());
                    phoneStateData.setCallCompleted(false);
                }
            } else {
                DebugLog.i(TAG, "CALL_STATE_IDLE 4");
                if (previousCallState == TelephonyManager.CALL_STATE_OFFHOOK) {
                    DebugLog.i(TAG, "CALL_STATE_IDLE 5");
                    phoneStateData.setCallLength(callLengthInMs);
                    long minCallDurationMs = configs.getClientConfig().getCompletedCallTimeConstantMs();
                    phoneStateData.setCallCompleted(callLengthInMs > minCallDurationMs);
                }
            }
            // Used only to format timestamps and durations for the debug log below.
            SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss.SSS", Locale.US);

            if (phoneStateData.isIncoming()) {
                String because = phoneStateData.isCallCompleted() ? "call was picked up" : "call was refused";
                completedMessage = "incoming completed call: " + phoneStateData.isCallCompleted() + " because " + because;
            } else {
                completedMessage = "outgoing completed call: " + phoneStateData.isCallCompleted() + " because " + sdf.format(callLengthInMs) + " > " + sdf.format(
                        configs.getClientConfig().getCompletedCallTimeConstantMs());
            }

            DebugLog.d(TAG,
                    "PhoneStateData.getTimeWhenCallWasInitiated(): " + sdf.format(phoneStateData.getTimeWhenCallWasInitiated()) +
                            "\nPhoneStateReceiver callHangupTimeInMs: " + sdf.format(callStoppedTime) +
                            "\nclientConfig.getCompletedCallTimeConstantMs(): " + sdf.format(configs.getClientConfig().getCompletedCallTimeConstantMs()) +
                            "\nCallLength without reading the log: " + sdf.format(callLengthInMs) +
                            "\n" + completedMessage
            );

            // The minimum is given in seconds and converted to milliseconds. With a 10-second
            // setting, only calls longer than 10000 ms are saved, so a call of exactly 10000 ms is
            // not.
            if (callLengthInMs > (configs.getClientConfig().getMinEventCallLengthSeconds() * 1000L)) {
                saveCallEvent(phoneStateData.getPhoneNumber());
            }

            // Stores the current state as the baseline for the next comparison.
            previousCallState = phoneStateData.getCallState();

            DebugLog.i(TAG, " call ended");
            saveInvestigationTimestamp(context, "INVESTIGATION_KEY_LATEST_CALL_END");

            phoneStateData.setCallEndTime(System.currentTimeMillis());
            StatsReceiver.trackCallEnded(context);

            phoneStateData.setActive(false);
            wicController.destroy(true, "CALLSTATE onCallEnded");
            String number = phoneStateData.getPhoneNumber();

            DebugLog.i(TAG, "PhoneStateData.phoneNumber: : " + number);

            // An emergency number sets the block flag and reports EMERGENCY, with no after-call
            // screen and no call-type stats.
            if (TelephonyUtil.isEmergencyNumber(CalldoradoApplication.getInstance(context).getEmergencyNumbers(context), number)) {
                DebugLog.w(TAG, "Emergency number detected...returning");
                application.getConfigs().getBlockConfig().setBlocked(true);

                StatsReceiver.broadcastStats(context, "noshow", null);
                IntentUtil.sendExternalBroadcast(context, "noshow", crashlytics, "");
                StatsReceiver.broadcastStats(context, "noshow_emergency", null);
                IntentUtil.sendExternalBroadcast(context, "noshow_emergency", crashlytics, "");

                broadcastCallEnded("EMERGENCY");
                return;
            }
            // The block flag is cleared as soon as it is read, so it suppresses exactly one call
            // end, which is reported as BLOCKED.
            if (configs.getBlockConfig().isBlocked()) {
                DebugLog.i(TAG,
                        "Number is blocked in phoneStateData...returning");
                configs.getBlockConfig().setBlocked(false);

                StatsReceiver.broadcastStats(context, "noshow", null);
                IntentUtil.sendExternalBroadcast(context, "noshow", crashlytics, "");
                StatsReceiver.broadcastStats(context, "noshow_blocked", null);
                IntentUtil.sendExternalBroadcast(context, "noshow_blocked", crashlytics, "");

                broadcastCallEnded("BLOCKED");
                return;
            }

            // Clears the pending call-log read on both PhoneStateData and CallLogReader so the two
            // stay in step.
            if (phoneStateData.isCallLogPending()) {
                phoneStateData.setCallLogPending(false);
                CallLogReader.getInstance(context).setPending(false);
            }

            logCallTypeStats();

            // While a search is running, the latest search object is used. Otherwise the stored
            // search is used. If nothing is stored, enabled contacts open the screen directly and
            // anything else falls back to the latest search.
            if (AbstractReceiver.searchActive) {
                DebugLog.i(TAG,
                        "Search active ");

                Search search = Search.getLatestSearch();
                handleSearchResult(search);
            } else {
                DebugLog.i(TAG, "Search received");
                Search search = configs.getClientConfig().getSearch();
                if (search == null) {
                    DebugLog.i(TAG,
                            "Search is null");
                    if (ContactApi.getApi().isContactsEnabled()) {
                        startAfterCallActivity("onCallEndedContactsEnabled");
                    } else {
                        DebugLog.i(TAG,
                                "Search is not a contact");
                        handleSearchResult(Search.getLatestSearch());
                    }
                } else {
                    handleSearchResult(search);
                }
            }
            DebugLog.i(TAG,
                    "onCallEnded: " + phoneStateData.toString());
        } catch (Exception e) {
            broadcastCallEnded("ERROR");
        }
        finishService();

    }

    /**
     * Does nothing once the service has finished, or when POST_NOTIFICATIONS is not granted. Each
     * notification that is shown also arms a 20-second timeout, which keeps re-arming until the
     * phone is idle.
     */
    private void showNotification(Search search, boolean installing) {
        if (!serviceFinished) {

            Notification notification = buildNotification(search, installing);

            NotificationManagerCompat manager = NotificationManagerCompat.from(context);

            if (ContextCompat.checkSelfPermission(this, Manifest.permission.POST_NOTIFICATIONS)
                    == PackageManager.PERMISSION_GRANTED) {
                manager.notify(11553353, notification);
                scheduleServiceTimeout(20000L);
            }
        }
    }

    /**
     * Below Android Q no permission check is made; from Q on, PermissionStatus.isGranted must
     * pass. Ads are then loaded only when the ad load type is not 3, ad loading is enabled, and
     * the partner has not disabled the feature.
     */
    private void triggerAdLoad(String cause) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q || PermissionStatus.isGranted(context)
        ) {
            if (configs.getAdConfig().getAdLoadType() != 3
                    && configs.getAdConfig().isAdLoadEnabled()
                    && !currentSetting.isCalldoradoDisabled()) {
                DebugLog.i(TAG, "Ad load triggered from " + cause);
                application.loadAds();
            }
        }
    }


    /**
     * Records the call start time first, because onCallEnded computes the call length from it. A
     * partner-disabled setting sends stats, tracks the disable and finishes the service. A
     * non-activated SDK without bypass only sends stats and carries on. Exceptions are printed and
     * swallowed.
     */
    private void onCallStarted() {
        try {
            DebugLog.i(TAG, "!Util.isCalldoradoAccepted(context) = " + PermissionsUtil.isCalldoradoAccepted(context));
            DebugLog.i(TAG, "PermissionsUtil.isCalldoradoAccepted(context) = " + PermissionsUtil.isCalldoradoAccepted(context));

            IntentUtil.sendExternalBroadcast(
                    context,
                    "CALL_STARTED_" + configs.getGeneralConfig()
                            .getSdkState().toUpperCase(),
                    crashlytics, "");

            phoneStateData.setTimeWhenCallWasInitiated(System.currentTimeMillis());

            boolean calldoradoDisabledByPartner = currentSetting.isCalldoradoDisabled();
            boolean doNotActivate = configs.getGeneralConfig().isActivationBypassed();

            // && binds tighter than ||, so this reads "disabled, or (not activated and not
            // bypassed)". For example, disabled=false, activated=false, bypassed=true is false, so
            // no stats are sent.
            if (calldoradoDisabledByPartner ||
                    !configs.getGeneralConfig().isActivated()
                    && !doNotActivate
            ) {
                DebugLog.i(TAG, "sending noactivation stats");

                if (calldoradoDisabledByPartner) {
                    StatsReceiver.broadcastStats(context, "noshow_settings", null);
                }
                StatsReceiver.broadcastStats(context, "noshow_noactivation", null);
                IntentUtil.sendExternalBroadcast(context, "noshow_noactivation", crashlytics, "");

                if (calldoradoDisabledByPartner) {
                    StatsReceiver.trackDisabled(context);
                    finishService();

                    return;
                }
            }

            triggerAdLoad(CallStateCallback.CallState.ON_CALL_START.getKey());

            // A client id of exactly "0", or an unfinished handshake, runs referral lookup and
            // then permission handling. In that branch the phone-ready callback is not registered,
            // so onNumberReceived is not reached through it for this call.
            boolean isCountryChanged =
                    application.getConfigs().getGeneralConfig().getClid() != null
                            && "0".compareTo(application.getConfigs().getGeneralConfig().getClid()) == 0;
            if (isCountryChanged ||
                    !application.getConfigs().getGeneralConfig().isHandshakeDone()) {

                DebugLog.i(TAG, " Clid = " + application.getConfigs().getGeneralConfig().getClid() +
                        ", handshake = " + application.getConfigs().getGeneralConfig().isHandshakeDone());


                CampaignUtil.getReferral(context, new CampaignUtil.ReferralListener() {

                    @Override
                    public void onReferral(String referrer) {
                        CalldoradoPermissionHandler.handlePermissions(context, "WicForegroundService");
                    }
                });


            } else {
                phoneStateData.setPhoneReadyCallback(phoneReadyCallback);
            }
            DebugLog.i(TAG,
                    "onCallStarted: " + phoneStateData.toString());
            // Stats dispatch runs on a separate thread so the start command does not wait for it.
            new Thread() {
                @Override
                public void run() {
                    StatsDispatcher.dispatch(context, "PhoneStateReceiver");
                }
            }.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Normalises the number. If it is invalid, it falls back to the call log. Emergency numbers
     * get only a log entry. For a non-contact, a server search starts only if no search is stored
     * yet. For a contact, a search is built locally, and the first phone of its first item gets
     * the raw number instead of the normalised one. That search is stored only when none exists,
     * so an earlier search is never replaced.
     */
    private void onNumberReceived(String rawNumber) {
        if (phoneStateData == null) {
            return;
        }
        String phoneNumber = TelephonyUtil.normalizeNumber(rawNumber);
        if (TelephonyUtil.isValidNumber(phoneNumber)) {
            String emergencyNumbers = CalldoradoApplication.getInstance(context).getEmergencyNumbers(context);
            if (!TelephonyUtil.isEmergencyNumber(emergencyNumbers, phoneNumber)) {
                phoneStateData.setActive(true);
                DebugLog.i(TAG, " Phonenumber is valid " + phoneNumber);
                boolean isContact = false;
                if (ContactApi.getApi().getContact(context, phoneNumber) != null) {
                    isContact = true;
                }
                if (!isContact) {
                    DebugLog.i(TAG, "Started call generate search");
                    if (configs.getClientConfig().getSearch() == null) {
                        SearchReceiverWorker.startSearch(
                                context, phoneNumber, !phoneStateData.isIncoming());
                    }
                }
                if (isContact) {
                    Search search = Search.fromContact(context, phoneNumber, rawNumber, false);
                    if (Search.hasItems(search) && search.getItems().get(0).hasPhones()) {
                        search.getItems().get(0).getPhones().get(0).setNumber(rawNumber);
                    }
                    if (search != null) {
                        DebugLog.d(TAG, "onCallStarted search = " + search.toString());
                    }

                    if (configs.getClientConfig().getSearch() == null) {
                        configs.getClientConfig().setSearch(search, "WicForegroundService 4");
                    }
                }
            } else {
                DebugLog.i(TAG, "Emergenzy number. Number is = " + phoneNumber);
            }
        } else {
            searchCallLogNumber();
        }
    }

    /**
     * The channel is created before the builder uses it, because from Android O a notification
     * needs an existing channel. The channel id matches the one in buildNotification, so both
     * notifications share it.
     */
    private Notification buildCallStartedNotification() {
        String CHANNEL_ID = "new_calldorado_foreground_service";
        createNotificationChannel(context);

        return new NotificationCompat.Builder(this, CHANNEL_ID)
                .q("Call started")
                .p("")
                .B(R.drawable.P)
                .G(Color.WHITE)
                .z(-1)
                .b();
    }

    /**
     * The title comes from the translations. A null name becomes the pending-name text with an
     * empty number, and an empty name becomes the empty-name text with periods removed. A check
     * three seconds later rebuilds the notification from the latest search if the name is still
     * the placeholder. That rebuild schedules another check, so it repeats until a name arrives or
     * the service finishes.
     */
    private Notification buildNotification(Search search, boolean installing) {
        String callRecordedString = application == null ? "" : Translations.getInstance(context).notificationTitle;
        String phoneName = Search.getName(search);
        String phonenumber = Search.getNumber(search);

        DebugLog.i(TAG,
                "getNotification 1: " +
                        "name: " + phoneName +
                        ", number: " + phonenumber +
                        ", " + (search == null));

        if (phoneName == null) {
            phoneName = application != null ?
                    Translations.getInstance(context).pendingNameText : null;
            phonenumber = phonenumber != null ? phonenumber : "";
        } else if (phoneName.equals("")) {
            phoneName = application != null ?
                    Translations.getInstance(context).emptyNameText.replace(".", "") : "";
        }
        displayName = phoneName;

        // A Handler made with no arguments uses the Looper of the current thread, so this method
        // must run on a thread that has one.
        final Handler handler = new Handler();
        // Refresh the notification if the name is still the placeholder after a short delay
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                if (application != null) {
                    String notificationString = displayName;

                    if (notificationString != null &&
                            notificationString.equals(Translations.getInstance(context).pendingNameText) &&
                            !serviceFinished) {
                        DebugLog.i(TAG, "run: updating notification");
                        showNotification(Search.getLatestSearch(), false);
                    }
                }
            }
        }, 3000L);

        String CHANNEL_ID = "new_calldorado_foreground_service";

        NotificationCompat.Builder builder =
                new NotificationCompat.Builder(context, CHANNEL_ID)
                        .q(callRecordedString)
                        .p(phoneName + " " + phonenumber)
                        .G(Color.WHITE)
                        .z(-1);
        if (installing) {
            builder = builder.B(android.R.drawable.ic_popup_sync);
        } else {
            builder = builder.B(android.R.drawable.stat_notify_sync_noanim);
        }
        return builder.b();
    }

    /**
     * Creates a new Handler on the calling thread's Looper and posts the timeout check after the
     * given delay. It does nothing once finishService has run.
     */
    private void scheduleServiceTimeout(long serviceTimeoutMs) {
        if (serviceFinished)
            return;
        timeoutHandler = new Handler();
        timeoutRunnable = () -> onServiceTimeout(serviceTimeoutMs);

        timeoutHandler.postDelayed(timeoutRunnable, serviceTimeoutMs);
        DebugLog.i(TAG, "Service timeout set to " + serviceTimeoutMs);
    }

    /**
     * Notification channels exist only from Android O, so older versions skip this. Creating a
     * channel that already exists does not change its importance, so repeated calls are harmless.
     * The channel uses low importance and no launcher badge.
     */
    public static void createNotificationChannel(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = context.getString(R.string.b);
            String description = context.getString(R.string.a);
            String CHANNEL_ID = "new_calldorado_foreground_service";

            int importance = NotificationManager.IMPORTANCE_LOW;
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, name, importance);
            channel.setDescription(description);
            channel.setShowBadge(false);
            // Register the channel with the system
            NotificationManager notificationManager = context.getSystemService(NotificationManager.class);
            if (notificationManager != null) notificationManager.createNotificationChannel(channel);
        }
    }

    /**
     * Writes the current wall-clock time in milliseconds under the key, in a private preferences
     * file. apply() saves asynchronously, so the value may not be on disk when this returns.
     */
    public static void saveInvestigationTimestamp(Context ctx, String key) {
        SharedPreferences prefs = ctx.getSharedPreferences("investigation_prefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();
        editor.putLong(key, System.currentTimeMillis());
        editor.apply();
    }

    /**
     * Sets serviceFinished first, under the instance lock, so pending refresh and timeout
     * callbacks stop acting. On Android N and later the notification is detached from the service
     * instead of removed, then cancelled explicitly at the end. Below O it is cancelled up front.
     * The search listener is removed after stopSelf.
     */
    public void finishService() {
        DebugLog.i(TAG, "finishService: ");

        synchronized (this) {
            serviceFinished = true;

            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
                NotificationManagerCompat manager = NotificationManagerCompat.from(getApplicationContext());
                manager.cancel(11553353);
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                stopForeground(Service.STOP_FOREGROUND_DETACH);
            } else {
                stopForeground(true);
            }

            stopSelf();
            Search.removeListener(searchCallback);


            NotificationManager nMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

            try {
                nMgr.cancel(11553353);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Stores this instance in the shared binder each time a client binds.
     */
    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        binder.setService(WicForegroundService.this);
        return binder;
    }


    /**
     * Loads settings, configs and shared phone state from the application singletons. A previous
     * state last updated more than two hours (7,200,000 ms) ago is treated as idle. If the SDK is
     * not initialised, it returns before wicController is set. Errors are reported as
     * CALL_EVENT_RECEIVER_ERROR.
     */
    @Override
    public void onCreate() {
        super.onCreate();

        DebugLog.i(TAG, "onCreate: ");

        context = getApplicationContext();

        try {
            DebugLog.i(TAG, "onReceive: ");

            currentSetting = CallSettings.getInstance(context);

            application = CalldoradoApplication.getInstance(context);
            configs = application.getConfigs();
            phoneStateData = application.getPhoneStateData();

            previousCallState = phoneStateData.getCallState();
            lastCallStateTime = phoneStateData.getLastStateTime();

            if (isFirstCallPending(configs)) {
                onAfterUpdateFirstCall(configs);
            }
            // Forget a previous call state older than two hours
            if (lastCallStateTime > 0 && previousCallState > 0 &&
                    (System.currentTimeMillis() - lastCallStateTime) >
                            (60L * 60L * 2L * 1000L)) {
                previousCallState = TelephonyManager.CALL_STATE_IDLE;
            }

            if (!configs.getGeneralConfig().isSdkInitialized()) {
                DebugLog.i(TAG,
                        "isSdkIsInitialized");

                // A call state above IDLE means RINGING or OFFHOOK, so the start broadcast is only
                // sent while a call is actually in progress.
                if (phoneStateData.getCallState() > TelephonyManager.CALL_STATE_IDLE) {
                    IntentUtil.sendExternalBroadcast(
                            context,
                            "CALL_STARTED_SDKNOTINITIALIZED", crashlytics, "");
                }
                return;
            }

            wicController = application.getWicController();

            DebugLog.i(TAG, "RECEIVE: ");

            DebugLog.i(TAG, "SdkInitialized: " + configs.getGeneralConfig().isSdkInitialized());
        } catch (Exception e) {

            IntentUtil.sendExternalBroadcast(context,
                    "CALL_EVENT_RECEIVER_ERROR",
                    crashlytics,
                    ""
            );
        }
    }


    /**
     * Calls startForeground at once, because a service started with startForegroundService must do
     * so shortly after starting. From Q on it declares the phone-call type. The finished flag is
     * reset so this command can show notifications again. The event is then dispatched from the
     * extra, and a notification for the stored search is posted.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        DebugLog.i(TAG, "onStartCommand: ");
        try {

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                startForeground(11553353, buildCallStartedNotification(),
                        ServiceInfo.FOREGROUND_SERVICE_TYPE_PHONE_CALL);
            } else {
                startForeground(11553353, buildCallStartedNotification());
            }

            serviceFinished = false;
            Search.addListener(searchCallback, true);

            if (intent != null && intent.getExtras() != null) {
                String state = intent.getExtras().getString("foreground_state_extra");
                if (state != null) {
                    if (state.equals(CallStateCallback.CallState.ON_CALL_START.getKey())) {
                        onCallStarted();
                    } else if (state.equals(CallStateCallback.CallState.ON_CALL_END.getKey())) {
                        onCallEnded();
                    }
                }

            }
            showNotification(CalldoradoApplication.getInstance(context).getConfigs().getClientConfig().getSearch(), false);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Posts the start onto the main Looper. A failure there is absorbed by startForegroundSafely,
     * which turns it into a deferred ad load.
     */
    public void postStartForegroundService(Intent mIntent) {
        new Handler(Looper.getMainLooper()).post(() -> startForegroundSafely(mIntent));

    }
}
