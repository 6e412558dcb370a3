/*
 * Hosts the consent-update dialog on its own, outside the opt-in page flow, and records its shown
 * event each time it is created. Both dialog choices finish the activity. Accepting also copies
 * the latest consent id saved by OptinApi.launchOptin into the global consent id.
 */
package com.calldorado.optin;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;

public class OptinDialogActivity extends Activity {
    private static final String TAG = OptinDialogActivity.class.getSimpleName();


    private void showConsentDialog(final boolean shouldFinishFromDialog) {
         ThirdPartyConsentDialog.showDialog(this, new ThirdPartyConsentDialog.ThirdPartyUpdateListener() {
            @Override
            public void onBackPressed() {
                Log.d(TAG, "onLater: ask when doing reoptin, shouldFinishFromDialog="
                        + shouldFinishFromDialog);

                OptinLogger.logEvent(OptinDialogActivity.this, "optin_consent_dialog_update_later");

                // Choosing later changes no consent state, so the same prompt can appear again.
                finish();
            }

            @Override
            public void onAccepted() {
                Log.d(TAG, "onAccepted: shouldFinishFromDialog=" + shouldFinishFromDialog);
                // The updated consent is now the accepted one, so the aftercall asks no more.
                PreferencesManager preferences = PreferencesManager.getInstance(getApplicationContext());
                preferences.setGlobalConsentId(preferences.getLatestConsentId());

                finish();
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.a);

        // The extra is only passed on to the dialog callbacks, which log it without acting on it.
        boolean shouldFinishFromDialog =
                getIntent().getBooleanExtra("SHOULD_FINISH_FROM_DIALOG", false);
        showConsentDialog(shouldFinishFromDialog);

        OptinLogger.logEvent(this, "optin_consent_dialog_update_shown_aftercall");
        Log.d(TAG, "onCreate()");
    }
}
