/*
 * A singleton over the "cdo_call_log" preferences and the system call log. Names are stored per
 * number under "name_" plus the number, and getSavedName reads them back. registerCallLogListener
 * queries the newest entry on a new thread and delivers it through the handler.
 */
package com.calldorado.phone;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.provider.CallLog;

import com.calldorado.log.DebugLog;
import com.calldorado.permissions.PermissionHelper;

/** Reads the phone's call log and keeps the name that a search gave each number. */
public class CallLogReader {
    private static CallLogReader instance;
    private final Context context;
    private final SharedPreferences prefs;

    private CallLogReader(Context context) {
        this.context = context;
        prefs = context.getSharedPreferences("cdo_call_log", Context.MODE_PRIVATE);
    }

    public static synchronized CallLogReader getInstance(Context context) {
        // Only the application context is kept, so passing an activity never keeps it alive. The
        // instance is rebuilt when the application context differs by reference.
        if (instance == null || instance.context != context.getApplicationContext()) {
            instance = new CallLogReader(context.getApplicationContext());
        }
        return instance;
    }

    /** Keeps the name found for the number. */
    public void readCallDetailsFromLog(String number, String name) {
        // A null number is skipped, and a null name removes the entry, because putString with null
        // acts as a remove.
        if (number != null) prefs.edit().putString("name_" + number, name).apply();
    }

    public String getSavedName(String number) {
        // Unknown numbers give null, and a null number reads the key "name_null".
        return prefs.getString("name_" + number, null);
    }

    public void muteCall(boolean muted) {
        prefs.edit().putBoolean("muted", muted).apply();
    }

    /** Reads the newest call-log entry off the main thread and posts it to the handler's listener. */
    public void registerCallLogListener(ListenerHandler handler) {
        // Each call starts a new thread, which keeps the content query off the main thread.
        new Thread(() -> {
            CallLogObject last = readLastCall();
            handler.post(() -> handler.getListener().onResult(last));
        }).start();
    }

    private CallLogObject readLastCall() {
        // Without READ_CALL_LOG the listener receives null rather than an error.
        if (!PermissionHelper.hasPermission(context, Manifest.permission.READ_CALL_LOG)) return null;
        String[] columns = {CallLog.Calls.NUMBER, CallLog.Calls.DURATION, CallLog.Calls.TYPE, CallLog.Calls.DATE};
        // Rows are sorted by DATE descending, so the first row is the latest call; the order of
        // the columns fixes the indexes 0 to 3 read below.
        try (Cursor cursor = context.getContentResolver().query(CallLog.Calls.CONTENT_URI, columns, null, null, CallLog.Calls.DATE + " DESC")) {
            if (cursor != null && cursor.moveToFirst()) {
                return new CallLogObject(cursor.getString(0), cursor.getInt(1), cursor.getInt(2), cursor.getLong(3));
            }
        } catch (RuntimeException e) {
            // A failed query, such as a SecurityException, is logged and treated as no entry, so
            // the listener gets null.
            DebugLog.w("CallLogReader", "call log read failed: " + e);
        }
        return null;
    }
}
