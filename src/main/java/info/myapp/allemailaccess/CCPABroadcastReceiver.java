/*
 * Receiver that calls UtilsKtKt.initAdsAndTracking with the given context on every broadcast it
 * receives, ignoring the intent entirely.
 */
package info.myapp.allemailaccess;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import info.myapp.allemailaccess.utilities.UtilsKtKt;

public class CCPABroadcastReceiver extends BroadcastReceiver {
    public CCPABroadcastReceiver() {
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        UtilsKtKt.initAdsAndTracking(context);

    }
}
