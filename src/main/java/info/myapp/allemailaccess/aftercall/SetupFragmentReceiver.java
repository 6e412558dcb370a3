/*
 * Reacts to a search broadcast action or a phone-state change. It starts billing through the
 * application's wrapper when both the application and the wrapper exist. It then builds a fresh
 * AftercallView and passes it to Calldorado.k, and records the broadcast's phone state in shared
 * preferences.
 */
package info.myapp.allemailaccess.aftercall;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.telephony.TelephonyManager;

import com.calldorado.Calldorado;

import info.myapp.allemailaccess.AllEmailAccessApplication;
import info.myapp.allemailaccess.buy_ad_free.billing.BillingClientWrapper;

public class SetupFragmentReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Any other action, or a null one, does nothing.
        if (intent.getAction() != null && (intent.getAction().equals("com.calldorado.android.intent.SEARCH")
                || intent.getAction().equals(TelephonyManager.ACTION_PHONE_STATE_CHANGED))) {
            AllEmailAccessApplication app = AllEmailAccessApplication.Companion.getInstance();
            if (app != null) {
                BillingClientWrapper wrapper = app.getBillingClientWrapper();
                if (wrapper != null) {
                    wrapper.startBilling();
                }
            }
            final Context ctx = context;
            Calldorado.k(ctx, new AftercallView(ctx));

            SharedPreferences prefs = ctx.getSharedPreferences(ctx.getPackageName() + "_preferences", Context.MODE_PRIVATE);

            String currentState = intent.getStringExtra(
                    TelephonyManager.EXTRA_STATE);

            String lastState = prefs.getString("LastPhoneState", "");

            // This return comes after billing and view setup, so those run on every matching
            // broadcast; it only skips rewriting an unchanged state, such as a second RINGING
            // after RINGING.
            if (currentState != null && currentState.equals(lastState)) {
                return;
            }

            prefs.edit().putString("LastPhoneState", currentState).apply();
        }
    }
}
