/*
 * Wraps a single EncryptedSharedPreferences file that holds the advertising id, the config guid,
 * other ids, ad counters and revenue counters, each under its own key.
 */
package storage

import android.content.Context
import android.content.SharedPreferences
import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey

/** The stats SDK's settings and counters, kept in the encrypted "quick_stats" file. */
class StatsPrefs(context: Context) {

    /**
     * Keys are encrypted with deterministic AES256-SIV, so the same name always maps to the same
     * stored key, and values with AES256-GCM. The master key is kept in the Android Keystore.
     */
    val sharedPreferences: SharedPreferences = EncryptedSharedPreferences.create(
        context,
        "quick_stats",
        MasterKey.Builder(context).setKeyScheme(MasterKey.KeyScheme.AES256_GCM).build(),
        EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
        EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
    )

    var advid: String?
        get() = sharedPreferences.getString("advertising_id", null)
        set(value) = sharedPreferences.edit().putString("advertising_id", value).apply()

    /**
     * orEmpty keeps the result non-null when the guid is absent.
     */
    fun getCfgGuid(): String = sharedPreferences.getString("cgid", "").orEmpty()

    /**
     * commit writes synchronously and returns whether the write succeeded, unlike the setters that
     * use apply.
     */
    fun setCfgGuid(cgid: String) = sharedPreferences.edit().putString("cgid", cgid).commit()

    fun setAcId(acid: String?) = sharedPreferences.edit().putString("acid", acid).apply()

    fun setApId(apid: String?) = sharedPreferences.edit().putString("apid", apid).apply()

    fun adViewCount(): Long = sharedPreferences.getLong("ad_view_count", 0L)

    /**
     * Counters default to 0 and the setters overwrite them, so incrementing means reading, adding
     * and writing back.
     */
    fun setAdViewCount(count: Long) = sharedPreferences.edit().putLong("ad_view_count", count).apply()

    fun adClickCount(): Long = sharedPreferences.getLong("ad_click_count", 0L)

    fun setAdClickCount(count: Long) = sharedPreferences.edit().putLong("ad_click_count", count).apply()

    fun customRevenueOccurrences(): Long = sharedPreferences.getLong("custom_revenue_count", 0L)

    fun setCustomRevenueOccurrences(count: Long) =
        sharedPreferences.edit().putLong("custom_revenue_count", count).apply()

    fun saveDauTimestamp(time: Long) = sharedPreferences.edit().putLong("latest_dau_timestamp", time).apply()
}
