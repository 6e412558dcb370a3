/*
 * Forwards every phone-state broadcast to LegacyForegroundService by starting that service in the
 * foreground, with the received Intent attached.
 */
package com.calldorado.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import androidx.core.content.ContextCompat;

/** Starts the call service on every phone-state change, handing it the broadcast. */
public class PhoneStateReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Broadcasts with any other action return here, so they never start the service.
        if (!TelephonyManager.ACTION_PHONE_STATE_CHANGED.equals(intent.getAction())) return;
        // The whole received broadcast rides along as the extra "extra_intent".
        Intent service = new Intent(context, LegacyForegroundService.class).putExtra("extra_intent", intent);
        // On Android 8 and later this uses startForegroundService, so the started service must
        // call startForeground soon after it starts.
        ContextCompat.startForegroundService(context, service);
    }
}
