/*
 * Each event is written to logcat, marked as sent in PreferencesManager, and then forwarded
 * through Utils.sendFirebaseEvent with null as its last argument.
 */
package com.calldorado.optin;

import android.content.Context;
import android.util.Log;

/**
 * Records an opt-in event as sent and hands it to the app's event receivers.
 */
public class OptinLogger {

    private static final String TAG = OptinLogger.class.getSimpleName();

    public static void logEvent(Context context, String eventName) {
        Log.d(TAG, "logEvent: " + eventName);
        PreferencesManager.getInstance(context).setStatSent(eventName);
        Utils.sendFirebaseEvent(context, eventName, null);
    }
}
