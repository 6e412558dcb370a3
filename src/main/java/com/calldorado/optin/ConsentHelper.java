/*
 * Saves the consent id only when the context is an OptinActivity. From any other context the
 * stored id stays unchanged, but the acceptance event is still logged.
 */
package com.calldorado.optin;

import android.content.Context;

/**
 * Stores that the user accepted the consent of this opt-in run (its consent id).
 */
public class ConsentHelper {

    public static void acceptConsent(Context context) {
        if (context instanceof OptinActivity) {
            PreferencesManager.getInstance(context).setGlobalConsentId(Utils.getConsentId((OptinActivity) context));
        }
        OptinLogger.logEvent(context, "optin_consent_accepted");
    }
}
