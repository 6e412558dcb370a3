/*
 * Sends one broadcast per event with action ACTION_EXTERNAL_BROADCAST, limited by setPackage to
 * the app's own package. The type travels as the enum constant's name, so receivers compare it
 * with strings such as "crashlytics".
 */
package com.calldorado.util;

import android.content.Context;
import android.content.Intent;

/** Broadcasts the SDK's events to the host app (and its crash reporter) inside the app's package. */
public class IntentUtil {
    public static final String ACTION_EXTERNAL_BROADCAST = "com.calldorado.android.intent.EXTERNAL_BROADCAST";

    public enum EXTERNAL_BROADCAST_TYPE { crashlytics }

    public static void sendExternalBroadcast(Context context, String event, EXTERNAL_BROADCAST_TYPE type, String value) {
        Intent intent = new Intent(ACTION_EXTERNAL_BROADCAST)
                .setPackage(context.getPackageName())
                .putExtra("event", event)
                .putExtra("type", type.name())
                .putExtra("value", value);
        context.sendBroadcast(intent);
    }
}
