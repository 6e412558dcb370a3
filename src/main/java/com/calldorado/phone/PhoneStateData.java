/*
 * Keeps the state of the current or last phone call in memory and mirrors most fields into the
 * "PhoneState" shared preferences, so a new instance resumes where the last one stopped. The
 * constructor reloads the stored fields; each setter updates its field, writes it through putPref
 * and then calls the single OnStateChangedListener. setPhoneState also notifies the
 * PhoneStateObserver list, but only on a real change, and setPhoneNumber releases a waiting
 * phone-ready callback once a number arrives. toString and fromString form a text round trip:
 * fromString rebuilds an instance by slicing toString output.
 */
package com.calldorado.phone;

import android.content.Context;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.calldorado.Calldorado;
import com.calldorado.log.DebugLog;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class PhoneStateData {
    private static final String TAG = "SFT";
    private final SimpleDateFormat sdf = new SimpleDateFormat("HH:mm:ss", Locale.US);
    private SharedPreferences prefs;
    private boolean incomingCall;
    private int phoneState;
    private String phoneNumber;
    private String formattedNumber;
    private boolean lastCallSuccessful;
    private long timeWhenCallWasInitiated;
    private long timeWhenPreviousCallWasInitiated;
    private long currentCallLength;
    private boolean ready;
    private boolean mutePressed = false;
    private List<PhoneStateObserver> observers = new ArrayList<>();
    private long phoneStateTime = 0;
    private OnStateChangedListener stateListener;
    private long timeAtHangup;
    private Calldorado.OnPhoneReadyCallback phoneReadyCallback;

    public PhoneStateData(Context context) {
        DebugLog.i(TAG, "new Phone state ... reading from shared preferences first ...");
        // Everything read below comes from the same private preferences file that putPref writes
        // to.
        prefs = context.getSharedPreferences("PhoneState", Context.MODE_PRIVATE);
        incomingCall = prefs.getBoolean("mIsIncoming", false);
        // The blocked flag is reset to false in storage before it is read, so each new instance
        // starts with blocked false.
        prefs.edit().putBoolean("blocked", false).apply();
        blocked = prefs.getBoolean("blocked", false);
        phoneState = prefs.getInt("mPhoneState", TelephonyManager.CALL_STATE_IDLE);
        phoneNumber = prefs.getString("phoneNumber", "");
        formattedNumber = prefs.getString("formattedNumber", phoneNumber);
        lastCallSuccessful = prefs.getBoolean("mIsTheLastCallSuccessful", false);
        currentCallLength = prefs.getLong("mLastCallLength", 0);
        timeWhenCallWasInitiated = prefs.getLong("mTimeWhenCallWasInitiated", 0);
        timeWhenPreviousCallWasInitiated = prefs.getLong("mPreviousTimeWhenCallWasInitiated", timeWhenCallWasInitiated);
        mutePressed = prefs.getBoolean("isMutePressed", mutePressed);
        timeAtHangup = prefs.getLong("timeAtHangup", timeAtHangup);
        phoneStateTime = prefs.getLong("phoneStateTime", phoneStateTime);
    }


    /**
     * Expects the exact text produced by toString. The constructor loads stored values first, then
     * each parsed field goes through its setter, so parsing also overwrites the stored preferences
     * and fires the state listener. Fields it does not parse, such as blocked and ready, keep the
     * loaded values.
     */
    public static PhoneStateData fromString(String stringData, Context context) {
        PhoneStateData phoneStateData = new PhoneStateData(context);
        DebugLog.i(TAG, " Before: " + stringData);
        try {
            // Strips the class name (leaving the opening brace on the unused first entry) and the
            // closing brace, then splits on the ", " separators toString writes; entries 0, 5 and
            // 8 are skipped.
            String[] tracker = stringData.substring(14, stringData.length() - 1).split(", ");
            // Each substring offset equals the length of the label toString writes before the
            // value: "incomingCall=" is 13 characters, so substring(13) leaves just "true" or
            // "false".
            phoneStateData.setIncomingCall(tracker[1].substring(13).equals("true"));
            // The state name written by toString maps back to its TelephonyManager constant;
            // "unknown" or any other text becomes -1.
            phoneStateData.setPhoneState(tracker[2].substring(11).equals(
                    "offhook") ? TelephonyManager.CALL_STATE_OFFHOOK : tracker[2]
                    .substring(11).equals("ringing") ? TelephonyManager.CALL_STATE_RINGING :
                    tracker[2].substring(11).equals("idle") ? TelephonyManager.CALL_STATE_IDLE :
                            -1);
            // Quoted fields also have their surrounding quote characters cut off.
            phoneStateData.setPhoneNumber(tracker[3].substring(13, tracker[3].length() - 1));
            phoneStateData.setLastCallSuccessful(tracker[4].substring(21).equals("true"));
            // toString prints the length in seconds while the setter divides by 1000, so it is
            // multiplied back first: "currentCallLength=42" gives 42000, stored again as 42.
            phoneStateData.setCurrentCallLength(Long.valueOf(tracker[6].substring(18)) * 1000);
            // Going through the setter moves the value loaded from preferences into the previous
            // initiation time.
            phoneStateData.setTimeWhenCallWasInitiated(Long.valueOf(tracker[7].substring(25)));
            phoneStateData.setMutePressed(tracker[9].substring(14).equals("true"));
            phoneStateData.setTimeAtHangup(Long.valueOf(tracker[10].substring(13)));
            phoneStateData.setFormattedNumber(tracker[11].substring(17, tracker[11].length() - 1));
        } catch (Exception e) {
            // A parse failure stops at that field; fields set before it keep their new values and
            // the instance is still returned.
            DebugLog.i(TAG, "fromString: " + e);
        }
        DebugLog.i(TAG, " After: " + phoneStateData.toString());
        return phoneStateData;
    }

    private void notifyStateChanged() {
        if (stateListener != null) {
            stateListener.onStateChanged(this);
        }
    }

    /**
     * Writes one value synchronously with commit; only Integer, String, Boolean, Long and Float
     * are stored, and any other type or null writes nothing although commit still runs.
     */
    private void putPref(String name, Object value) {
        SharedPreferences.Editor editor = prefs.edit();
        if (value instanceof Integer) {
            editor.putInt(name, (Integer) value);
        } else if (value instanceof String) {
            editor.putString(name, (String) value);
        } else if (value instanceof Boolean) {
            editor.putBoolean(name, (Boolean) value);
        } else if (value instanceof Long) {
            editor.putLong(name, (Long) value);
        } else if (value instanceof Float) {
            editor.putFloat(name, (Float) value);
        }
        editor.commit();
    }

    public boolean isIncomingCall() {
        return incomingCall;
    }

    public void setIncomingCall(boolean incomingCall) {
        DebugLog.i(TAG, "setIncomingCall()     mIsIncoming = " + incomingCall);
        this.incomingCall = incomingCall;
        putPref("mIsIncoming", incomingCall);
        notifyStateChanged();
    }

    public long getTimeWhenCallWasInitiated() {
        return timeWhenCallWasInitiated;
    }

    public long getTimeAtHangup() {
        return timeAtHangup;
    }

    public long getPhoneStateTime() {
        return phoneStateTime;
    }

    /**
     * Reads from preferences rather than the field, so it returns the last committed number,
     * including one written by another instance on the same file.
     */
    public String getPhoneNumber() {
        return prefs.getString("phoneNumber", "");
    }

    public void setPhoneNumber(String phoneNumber) {
        DebugLog.i(TAG, "setPhoneNumber()    number = " + phoneNumber);
        this.phoneNumber = phoneNumber != null ? phoneNumber.trim() : "";
        // A pending phone-ready callback fires once, on the first non-empty trimmed number, and is
        // then cleared so later numbers do not trigger it again.
        if (phoneReadyCallback != null && !this.phoneNumber.isEmpty()) {
            phoneReadyCallback.onPhoneReady(this.phoneNumber);
            phoneReadyCallback = null;
        }
        putPref("phoneNumber", this.phoneNumber);
        notifyStateChanged();
    }

    public void setTimeWhenCallWasInitiated(long timeWhenCallWasInitiated) {
        DebugLog.i(TAG, "setTimeWhenCallWasInitiated()    mTimeWhenCallWasInitiated = " + timeWhenCallWasInitiated);
        // The old value moves to the previous slot before being replaced, so after two calls the
        // first value is the previous one.
        this.timeWhenPreviousCallWasInitiated = this.timeWhenCallWasInitiated;
        this.timeWhenCallWasInitiated = timeWhenCallWasInitiated;
        putPref("mTimeWhenCallWasInitiated", timeWhenCallWasInitiated);
        putPref("mPreviousTimeWhenCallWasInitiated", timeWhenPreviousCallWasInitiated);
        notifyStateChanged();
    }

    public boolean isReady() {
        return ready;
    }

    public void setReady(boolean ready) {
        this.ready = ready;
        notifyStateChanged();
    }

    public int getPhoneState() {
        return phoneState;
    }

    public boolean isMutePressed() {
        return mutePressed;
    }

    public void setMutePressed(boolean mutePressed) {
        this.mutePressed = mutePressed;
        putPref("isMutePressed", mutePressed);
        notifyStateChanged();
    }

    public long getCurrentCallLength() {
        DebugLog.i(TAG, "getCurrentCallLength: " + currentCallLength);
        return currentCallLength;
    }

    public void setPhoneState(int phoneState) {
        // Stored even when unchanged; only an actual change updates phoneStateTime and notifies
        // observers, while the state listener is called either way.
        putPref("mPhoneState", phoneState);

        if (this.phoneState != phoneState) {
            phoneStateTime = System.currentTimeMillis();
            putPref("phoneStateTime", phoneStateTime);
            this.phoneState = phoneState;
            for (PhoneStateObserver observer : observers) {
                DebugLog.i(TAG, "setPhoneState: notify");
                observer.onPhoneStateChanged(phoneState);
            }
        }
        notifyStateChanged();

    }

    public void setCurrentCallLength(long currentCallLength) {
        long lengthInSeconds;
        // Stores whole seconds: 2500 ms becomes 2, and anything under 1000 ms becomes 0.
        if (currentCallLength < 1000) {
            lengthInSeconds = 0;
        } else {
            lengthInSeconds = currentCallLength / 1000;
        }
        DebugLog.i(TAG, "setCurrentCallLength: " + currentCallLength + ", in seconds " + lengthInSeconds);
        this.currentCallLength = lengthInSeconds;
        putPref("mLastCallLength", lengthInSeconds);
        notifyStateChanged();
    }

    public void setPhoneReadyCallback(Calldorado.OnPhoneReadyCallback callback) {
        if (phoneNumber != null && phoneNumber.length() > 0) { // in case we get the callback
            // when the number is set, call the callback immediately
            callback.onPhoneReady(phoneNumber);
            phoneReadyCallback = null;
        } else {
            // Held until setPhoneNumber receives a non-empty number; a later call here replaces
            // any callback still waiting.
            phoneReadyCallback = callback;
        }
        notifyStateChanged();
    }

    /**
     * A new observer is told the current state before it is added, then receives every later
     * change until setTimeAtHangup clears the list.
     */
    public void addObserver(PhoneStateObserver observer) {
        observer.onPhoneStateChanged(phoneState);
        observers.add(observer);
    }

    public void setStateListener(OnStateChangedListener stateListener) {
        // Only one listener is kept; a new one replaces the old and is called straight away with
        // this instance.
        this.stateListener = stateListener;
        notifyStateChanged();
    }

    public void setFormattedNumber(String fNumber) {
        DebugLog.i(TAG, "setFormattedNumber()     fNumber = " + fNumber);
        this.formattedNumber = (TextUtils.isEmpty(fNumber)) ? "" : fNumber;
        putPref("formattedNumber", this.formattedNumber);
        notifyStateChanged();
    }

    @Override
    public String toString() {
        // fromString depends on this exact field order, these labels and the ", " separators;
        // changing any of them shifts the indices and offsets it slices by.
        return "PhoneStateData{" + "sdf=" + sdf +
                ", incomingCall=" + incomingCall +
                ", phoneState=" +
                ((phoneState == TelephonyManager.CALL_STATE_OFFHOOK)
                        ? "offhook"
                        : ((phoneState == TelephonyManager.CALL_STATE_RINGING)
                        ? "ringing"
                        : ((phoneState == TelephonyManager.CALL_STATE_IDLE)
                        ? "idle" : "unknown"))) +
                ", phoneNumber='" + phoneNumber + '\'' +
                ", currentCallCompleted=" + lastCallSuccessful +
                ", blocked=" + blocked +
                ", currentCallLength=" + currentCallLength +
                ", timeWhenCallWasInitiated=" + timeWhenCallWasInitiated +
                ", timeWhenPreviousCallWasInitiated=" + timeWhenPreviousCallWasInitiated +
                ", isMutePressed=" + mutePressed +
                ", timeAtHangup=" + timeAtHangup +
                ", formattedNumber='" + formattedNumber + '\'' +
                ", phoneStateSharedPreference=" + prefs +
                '}';
    }

    private boolean blocked;

    public synchronized void setLastCallSuccessful(boolean lastCallSuccessful) {
        this.lastCallSuccessful = lastCallSuccessful;
        putPref("mIsTheLastCallSuccessful", lastCallSuccessful);
        notifyStateChanged();
    }

    public synchronized boolean isLastCallSuccessful() {
        return lastCallSuccessful;
    }

    public String getFormattedNumber() {
        return formattedNumber;
    }

    public void setTimeAtHangup(long timeAtHangup) {
        this.timeAtHangup = timeAtHangup;
        putPref("timeAtHangup", timeAtHangup);
        // Hanging up drops every registered observer, so code that wants the next call's state
        // changes must call addObserver again.
        observers.clear();
        notifyStateChanged();
    }

    public interface PhoneStateObserver {
        public void onPhoneStateChanged(int phoneState);
    }

    public interface OnStateChangedListener {
        public void onStateChanged(PhoneStateData state);
    }

}
