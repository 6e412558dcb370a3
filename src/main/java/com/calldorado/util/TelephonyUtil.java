/*
 * Helpers for a phone-state receiver. getCallState turns the broadcast's EXTRA_STATE into a
 * TelephonyManager constant, and the is… checks compare a previous and a current state to classify
 * the transition. The number helpers strip or normalize a number and test whether it is valid or
 * in a comma-separated emergency list.
 */
package com.calldorado.util;

import android.content.Intent;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

/** Reads the phone-state broadcast and compares call states and numbers. */
public class TelephonyUtil {

    public static int getCallState(Intent intent) {
        // A null intent, a missing extra or an unknown state string all fall through to
        // CALL_STATE_IDLE.
        String state = intent == null ? null : intent.getStringExtra(TelephonyManager.EXTRA_STATE);
        if (TelephonyManager.EXTRA_STATE_RINGING.equals(state)) return TelephonyManager.CALL_STATE_RINGING;
        if (TelephonyManager.EXTRA_STATE_OFFHOOK.equals(state)) return TelephonyManager.CALL_STATE_OFFHOOK;
        return TelephonyManager.CALL_STATE_IDLE;
    }

    /** The first broadcast of a call: the phone leaves idle. */
    public static boolean isFirstBroadcast(int previousState, int currentState) {
        // Idle to ringing and idle to off-hook both count; ringing to off-hook does not.
        return previousState == TelephonyManager.CALL_STATE_IDLE && currentState != TelephonyManager.CALL_STATE_IDLE;
    }

    /** A move into ringing or off-hook. */
    public static boolean isNewState(int previousState, int currentState) {
        // Ringing to off-hook counts. Off-hook to off-hook does not, and no move to idle does.
        return previousState != currentState && currentState != TelephonyManager.CALL_STATE_IDLE;
    }

    /** A move back to idle. */
    public static boolean isIdleState(int previousState, int currentState) {
        // Off-hook to idle and ringing to idle match; idle to idle does not.
        return previousState != currentState && currentState == TelephonyManager.CALL_STATE_IDLE;
    }

    public static boolean isStateChange(int previousState, int currentState) {
        return previousState != currentState;
    }

    public static String stateToString(int state) {
        switch (state) {
            case TelephonyManager.CALL_STATE_RINGING: return "ringing";
            case TelephonyManager.CALL_STATE_OFFHOOK: return "offhook";
            default: return "idle";
        }
    }

    public static String extrasToString(Intent intent) {
        Bundle extras = intent.getExtras();
        if (extras == null) return "";
        StringBuilder sb = new StringBuilder();
        // Keys come in the Bundle's own order. Each pair is followed by a space, which trim
        // removes after the last one, so a single extra a=1 gives "a=1".
        for (String key : extras.keySet()) sb.append(key).append('=').append(extras.get(key)).append(' ');
        return sb.toString().trim();
    }

    /** Drops spaces, dashes, dots and brackets. */
    public static String trimNumber(String number) {
        // "(555) 123-45.67" becomes "5551234567"; a leading "+" is kept because it is not in the
        // pattern.
        return number == null ? null : number.replaceAll("[\\s\\-().]", "");
    }

    public static String normalizeNumber(String number) {
        return number == null ? null : PhoneNumberUtils.normalizeNumber(number);
    }

    /** At least three digits, with an optional leading "+". */
    public static boolean isValidNumber(String number) {
        // "+123" passes. "+12" fails on length, "12a4" fails because not every character is a
        // digit, and a lone "+" leaves nothing and fails.
        if (TextUtils.isEmpty(number)) return false;
        String digits = number.startsWith("+") ? number.substring(1) : number;
        return digits.length() >= 3 && TextUtils.isDigitsOnly(digits);
    }

    /** Whether the number is one of the comma-separated emergency numbers. */
    public static boolean isEmergencyNumber(String emergencyNumbers, String number) {
        if (TextUtils.isEmpty(emergencyNumbers) || TextUtils.isEmpty(number)) return false;
        for (String emergency : emergencyNumbers.split(",")) {
            // Both sides are trimmed, so the list "1, 2" matches "2". The comparison is otherwise
            // exact, so "+2" does not match.
            if (emergency.trim().equals(number.trim())) return true;
        }
        return false;
    }
}
