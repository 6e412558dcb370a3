package com.calldorado.optin;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Receiver that only logs the broadcast and does nothing else.
 */

public class ReoptinNotificationReceiver extends BroadcastReceiver {

    private static final String logTag = ReoptinNotificationReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        // The broadcast is only logged, so any reoptin notification routed here has no further
        // effect.
        Log.d(logTag, "onReceive: reoptin notifications blocked!");
    }
}
