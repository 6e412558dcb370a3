/*
 * Stores billing values in an encrypted preference file, keeping the application context weakly
 * and exposing a country code and a last-fetched purchases timestamp.
 */
package billing3;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.security.crypto.EncryptedSharedPreferences;
import androidx.security.crypto.MasterKey;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.security.GeneralSecurityException;

public final class BillingPrefs {

    public final WeakReference<Context> contextRef;
    public final SharedPreferences prefs;

    public BillingPrefs(Context context) throws GeneralSecurityException, IOException {
        super();
        // Only the application context is kept, and only through a weak reference, so this object
        // holds no activity alive.
        contextRef = new WeakReference<>(context.getApplicationContext());
        MasterKey masterKey = new MasterKey
                .Builder(context)
                .setKeyScheme(MasterKey.KeyScheme.AES256_GCM)
                .build();
        // Keys use AES256_SIV, which encrypts the same key name to the same output so lookups by
        // name work; values use AES256_GCM. Failures while creating the key or file surface as the
        // constructor's checked exceptions.
        prefs = EncryptedSharedPreferences.create(
                context,
                "quick_billing",
                masterKey,
                EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
        );
    }

    public final void setBillingCountryCode(final String countryCode) {
        prefs.edit().putString("user_billing_country_code", countryCode).apply();
    }

    public final String getBillingCountryCode() {
        String _value = prefs.getString("user_billing_country_code", "");
        // The null check guarantees callers a non-null result; an unset code comes back as an
        // empty string.
        if (_value == null) {
            _value = "";
        }
        return _value;
    }

    // sync writes the value with commit(), otherwise it is applied in the background
    public final void saveLastFetchedPurchases(long lastFetched, boolean sync) {
        if (sync) {
            prefs.edit().putLong("last_fetched_purchases", lastFetched).commit();
        } else {
            prefs.edit().putLong("last_fetched_purchases", lastFetched).apply();
        }
    }
}
