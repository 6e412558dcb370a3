// Stand-in for the SDK's ad-zone store, which the ad server's configuration fills (not reachable
// here): it reads the zones saved as JSON under "ad_zones" in the preferences it is handed,
// [{"zone": name, "providers": [{"name", "size", "unit"}]}]; none are saved unless a caller does.
package com.calldorado.ad

import android.content.SharedPreferences
import com.calldorado.CalldoradoApplication
import com.calldorado.configs.AdsConfig
import com.calldorado.configs.AppConfig
import com.calldorado.configs.RemoteAdsConfig
import org.json.JSONArray

class AdProvider(private val providerName: String, private val adSize: String, private val adUnit: String) {
    fun getProviderName() = providerName
    fun getAdSize() = adSize
    fun getAdUnit() = adUnit
}

class AdZones(private val zoneName: String, private val providers: List<AdProvider>) {
    fun getZoneName() = zoneName
    fun getProviders() = providers

    enum class ZoneType(private val zoneName: String) {
        INCOMING("incoming");

        fun getZoneName() = zoneName
    }
}

class AdRepository(
    application: CalldoradoApplication,
    private val preferences: SharedPreferences,
    appConfig: AppConfig,
    adsConfig: AdsConfig,
    remoteAdsConfig: RemoteAdsConfig
) {
    fun getAdZones(): List<AdZones> {
        val zones = JSONArray(preferences.getString("ad_zones", null) ?: "[]")
        return (0 until zones.length()).map { i ->
            val zone = zones.getJSONObject(i)
            val providers = zone.getJSONArray("providers")
            AdZones(zone.getString("zone"), (0 until providers.length()).map { j ->
                val p = providers.getJSONObject(j)
                AdProvider(p.getString("name"), p.getString("size"), p.getString("unit"))
            })
        }
    }
}
