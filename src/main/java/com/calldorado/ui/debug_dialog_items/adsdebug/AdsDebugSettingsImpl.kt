/*
 * Backs the ads debug screen by layering local overrides over remote values. Most getters first
 * read an override from adsConfig and, when it is null or blank, fall back to remoteAdsConfig or
 * to the providers of the INCOMING ad zone from AdRepository. The simple Boolean getters return
 * adsConfig values directly. Each setter writes its value to adsConfig and raises the
 * debug-settings-changed flag, while resetAdsDebugSettings clears overrides and lowers that flag
 * so the fallbacks apply again. observeDebugLog streams a log string kept in a separate
 * preferences file.
 */
package com.calldorado.ui.debug_dialog_items.adsdebug

import android.content.Context
import android.content.SharedPreferences
import com.calldorado.CalldoradoApplication
import com.calldorado.ad.AdProvider
import com.calldorado.ad.AdRepository
import com.calldorado.ad.AdZones
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.buffer
import kotlinx.coroutines.flow.callbackFlow

/**
 * Reads and writes the ads debug settings.
 */
class AdsDebugSettingsImpl(val context: Context) : AdsDebugSettings {

    /**
     * The three config objects are looked up once at construction; every method below reads or
     * writes these same references.
     */
    private val application = CalldoradoApplication.getInstance(context)
    private val appConfig = application.getConfigs().getAppConfig()
    private val adsConfig = application.getConfigs().getAdsConfig()
    private val remoteAdsConfig = application.getConfigs().getRemoteAdsConfig()

    /**
     * This preferences file is only handed to AdRepository below; no method of this class reads it
     * directly.
     */
    private val preferences =
        context.getSharedPreferences(
            "calldorado.banners", Context.MODE_PRIVATE
        )

    /**
     * Supplies the ad zones and their ordered providers, used only when a local override is
     * missing.
     */
    private val adRepository =
        AdRepository(
            application,
            preferences,
            appConfig,
            adsConfig,
            remoteAdsConfig
        )


    /**
     * Every zone-based fallback in this class looks only at the zone whose name matches the
     * INCOMING zone type; other zones are ignored.
     */
    private val incomingPlacement = AdZones.ZoneType.INCOMING.getZoneName()

    // --- Read operations ---

    override fun getLoadMode(): AdLoadingType {
        // A stored load mode wins; null means no override, so the remote sequential flag picks the
        // mode. For example, null plus isSequentialLoading() true gives SEQUENTIAL, and false
        // gives PARALLEL.
        val loadMode = adsConfig.getLoadMode()
        return if (loadMode != null) loadMode
        else {
            if (remoteAdsConfig.isSequentialLoading()) AdLoadingType.SEQUENTIAL else AdLoadingType.PARALLEL
        }
    }

    override fun getAdUnitId(): String {
        val overrideAdUnitId = adsConfig.getAdUnitId()
        // Blank overrides count as unset: both an empty and an all-spaces value fall through to
        // the remote ad unit id.
        return if (!overrideAdUnitId.isBlank()) overrideAdUnitId
        else remoteAdsConfig.getAdUnitId().toString()
    }

    override fun isMediationEnabled() = adsConfig.isMediationEnabled()

    /**
     * Each variant reads its own override first; without one it takes a provider by position in
     * the INCOMING zone, index 0 for PRIMARY and 1 for SECONDARY, and maps it with getAdType. For
     * example, providers [admob, dfp MEDIUM_RECTANGLE] give AdMob and GAM_MREC. A zone with one
     * provider gives AdType.Null for SECONDARY, as does a missing zone for either variant.
     */
    override fun getAdSource(variant: AdVariant): AdType {
        return when (variant) {
            AdVariant.PRIMARY -> {
                val primaryType = adsConfig.getPrimaryType()
                if (primaryType != null) {
                    primaryType
                } else {
                    adRepository
                        .getAdZones()
                        .firstOrNull { it.getZoneName() == incomingPlacement }?.getProviders()?.getOrNull(0)
                        ?.let { getAdType(it) } ?: AdType.Null
                }
            }

            AdVariant.SECONDARY -> {
                val secondaryAdSourceType = adsConfig.getSecondaryType()
                if (secondaryAdSourceType != null) {
                    secondaryAdSourceType
                } else {
                    adRepository
                        .getAdZones()
                        .firstOrNull { it.getZoneName() == incomingPlacement }?.getProviders()?.getOrNull(1)
                        ?.let { getAdType(it) } ?: AdType.Null
                }
            }
        }
    }

    // Maps a configured provider to the ad type shown in the debug screen
    private fun getAdType(provider: AdProvider): AdType {
        // Only the name prefix is checked, so any provider name starting with applovin, dfp or
        // admob matches. AppLovin and dfp also need an ad size of NATIVE or MEDIUM_RECTANGLE,
        // otherwise the result is AdType.Null. Any admob provider maps to AdMob whatever its size.
        return when {
            provider.getProviderName().startsWith("applovin") -> when (provider.getAdSize()) {
                "NATIVE" -> AdType.APPLOVIN_NATIVE
                "MEDIUM_RECTANGLE" -> AdType.APPLOVIN_MREC
                else -> AdType.Null
            }

            provider.getProviderName().startsWith("dfp") -> when (provider.getAdSize()) {
                "NATIVE" -> AdType.GAM_NATIVE
                "MEDIUM_RECTANGLE" -> AdType.GAM_MREC
                else -> AdType.Null
            }

            provider.getProviderName().startsWith("admob") -> AdType.AdMob
            else -> AdType.Null
        }
    }

    override fun isDebugOverrideEnabled() = adsConfig.isDebugOverrideEnabled()

    override fun isTestModeEnabled() = adsConfig.isTestModeEnabled()

    /**
     * As in getAdUnitId, a blank override defers to the remote value; getMrecKey and
     * getGamNativeKey below follow the same rule.
     */
    override fun getAdMobUnit(): String {
        val configAdMobUnit = adsConfig.getAdMobUnit()
        return if (!configAdMobUnit.isBlank()) configAdMobUnit
        else remoteAdsConfig.getAdMobUnit().toString()
    }

    override fun getMrecKey(): String {
        val mrecKey = adsConfig.getMrecKey()
        return if (!mrecKey.isBlank()) mrecKey
        else remoteAdsConfig.getMrecKey().toString()
    }

    override fun isLoadOnStart() = adsConfig.isLoadOnStart()

    override fun isBannerEnabled(): Boolean {
        val bannerEnabled = adsConfig.getPreloadState()
        // A stored ToggleState decides, with ENABLED meaning true and DISABLED false. Only a null
        // state, as left by resetAdsDebugSettings, defers to the remote banner flag;
        // setPreloadEnabled writes this state.
        return if (bannerEnabled != null) bannerEnabled == ToggleState.ENABLED
        else remoteAdsConfig.isBannerEnabled()
    }

    override fun isAutoRefresh() = adsConfig.isAutoRefresh()

    override fun getGamNativeKey(): String {
        val gamNativeKey = adsConfig.getGamNativeKey()
        return if (!gamNativeKey.isBlank()) gamNativeKey
        else remoteAdsConfig.getGamNativeKey().toString()
    }

    override fun getApplovinMrecUnit(): String {
        val applovinMrecUnit = adsConfig.getApplovinMrecUnit()
        return if (!applovinMrecUnit.isBlank()) {
            applovinMrecUnit
        } else {
            // Without an override, the first INCOMING provider whose name starts with applovin and
            // whose size is MEDIUM_RECTANGLE supplies the ad unit; no match gives an empty string.
            val placements = adRepository
                .getAdZones().find { it.getZoneName() == incomingPlacement }?.getProviders()
            // The search runs only when the zone exists and has two or more providers, so a single
            // provider yields an empty string even if it would match. The isEmpty check is already
            // covered by size < 2.
            if (placements == null || placements.isEmpty() || placements.size < 2) {
                ""
            } else {
                placements.find { adType ->
                    adType.getProviderName().startsWith("applovin") &&
                            adType.getAdSize() == "MEDIUM_RECTANGLE"
                }?.getAdUnit() ?: ""
            }
        }
    }

    override fun getGamNativeUnit(): String {
        val gamNativeUnit = adsConfig.getGamNativeUnit()
        return if (!gamNativeUnit.isBlank()) gamNativeUnit
        else {
            // Same two-provider rule as getApplovinMrecUnit, here matching the dfp prefix with
            // NATIVE size.
            val placements = adRepository
                .getAdZones().find { it.getZoneName() == incomingPlacement }?.getProviders()
            if (placements == null || placements.isEmpty() || placements.size < 2) {
                ""
            } else {
                placements.find {
                    it.getProviderName().startsWith("dfp") && it.getAdSize() == "NATIVE"
                }?.getAdUnit() ?: ""
            }
        }
    }

    override fun getApplovinNativeUnit(): String {
        val applovinNativeUnit = adsConfig.getApplovinNativeUnit()
        return if (!applovinNativeUnit.isBlank()) applovinNativeUnit
        else {
            // Same two-provider rule, matching the applovin prefix with NATIVE size.
            val placements = adRepository.getAdZones()
                .find { it.getZoneName() == incomingPlacement }?.getProviders()
            if (placements == null || placements.isEmpty() || placements.size < 2) {
                ""
            } else {
                placements.find {
                    it.getProviderName().startsWith("applovin") &&
                            it.getAdSize() == "NATIVE"
                }?.getAdUnit() ?: ""
            }
        }
    }


    /**
     * Every AdType constant in declaration order, AdType.Null included.
     */
    override fun getAdTypes() = AdType.values().toList()

    override fun getGamMrecUnit(): String {
        val gamMrecUnit = adsConfig.getGamMrecUnit()
        return if (!gamMrecUnit.isBlank()) gamMrecUnit
        else {
            val placements = adRepository.getAdZones()
                .find { it.getZoneName() == incomingPlacement }?.getProviders()

            // isNullOrEmpty plus size < 2 gives the same two-provider rule; the match here is the
            // dfp prefix with MEDIUM_RECTANGLE size.
            if (placements.isNullOrEmpty() || placements.size < 2) ""
            else {
                placements.find {
                    it.getProviderName().startsWith("dfp") && it.getAdSize() == "MEDIUM_RECTANGLE"
                }?.getAdUnit() ?: ""
            }
        }
    }

    /**
     * Every AdLoadingType constant in declaration order.
     */
    override fun getVariants() = AdLoadingType.values().toList()
    override fun getAdMobUnitKey(): String {
        val adMobUnitKey = adsConfig.getAdMobUnitKey()
        return if (!adMobUnitKey.isBlank()) adMobUnitKey
        else {
            val placements = adRepository.getAdZones()
                .find { it.getZoneName() == incomingPlacement }?.getProviders()
            // Only the admob prefix is matched, with no size check, so the first AdMob provider of
            // any size supplies the unit. The zone still needs two or more providers, and an empty
            // list is caught by size < 2.
            if (placements == null || placements.size < 2) ""
            else {
                placements.find {
                    it.getProviderName().startsWith("admob")
                }?.getAdUnit() ?: ""
            }
        }
    }

    // --- Write operations ---

    override fun setLoadMode(type: AdLoadingType) {
        adsConfig.setLoadMode(type)
        // Every setter pairs its write with this flag, so any single change marks the debug
        // settings as modified. Some setters raise the flag before writing, which leaves the same
        // end state.
        adsConfig.setDebugSettingsChanged(true)
    }

    /**
     * Restores the defaults: fill flags go back to true, keys to an empty string, and types, load
     * mode and preload state to null so the getters fall back to the remote config. The MREC fill
     * flag and the AppLovin MREC key are not reset here.
     */
    override fun resetAdsDebugSettings() {
        // Reset is the only method here that lowers the changed flag that every setter raises.
        adsConfig.setDebugSettingsChanged(false)
        adsConfig.setFillNative(true)
        adsConfig.setFillPrimary(true)
        adsConfig.setFillBanner(true)
        adsConfig.setFillSecondary(true)
        adsConfig.setApplovinBannerKey("")
        adsConfig.setGamBannerKey("")
        adsConfig.setGamMrecKey("")
        adsConfig.setAdMobUnitKey("")
        adsConfig.setPrimaryType(null)
        adsConfig.setSecondaryType(null)
        adsConfig.setLoadMode(null)
        adsConfig.setMrecKey("")
        adsConfig.setAdMobBannerKey("")
        adsConfig.setApplovinNativeKey("")
        adsConfig.setGamKey("")
        adsConfig.setPreloadState(null)
    }

    override fun setFillPrimary(shouldFill: Boolean) {
        adsConfig.setFillPrimary(shouldFill)
        adsConfig.setDebugSettingsChanged(true)
    }

    override fun setPrimaryType(typeValue: AdType) {
        adsConfig.setPrimaryType(typeValue)
        adsConfig.setDebugSettingsChanged(true)
    }

    override fun setSecondaryType(typeValue: AdType) {
        adsConfig.setSecondaryType(typeValue)
        adsConfig.setDebugSettingsChanged(true)
    }

    override fun setFillSecondary(shouldFill: Boolean) {
        adsConfig.setFillSecondary(shouldFill)
        adsConfig.setDebugSettingsChanged(true)
    }

    override fun setAdMobUnitKey(adMobKey: String) {
        adsConfig.setDebugSettingsChanged(true)
        adsConfig.setAdMobUnitKey(adMobKey)
    }

    override fun setFillBanner(shouldFill: Boolean) {
        adsConfig.setFillBanner(shouldFill)
        adsConfig.setDebugSettingsChanged(true)
    }

    override fun setMrecKey(value: String) {
        adsConfig.setMrecKey(value)
        adsConfig.setDebugSettingsChanged(true)
    }

    override fun setGamBannerKey(gamKey: String) {
        adsConfig.setDebugSettingsChanged(true)
        adsConfig.setGamBannerKey(gamKey)
    }

    override fun setGamMrecKey(gamMrecKey: String) {
        adsConfig.setDebugSettingsChanged(true)
        adsConfig.setGamMrecKey(gamMrecKey)
    }

    override fun setFillMrec(shouldFill: Boolean) {
        adsConfig.setFillMrec(shouldFill)
        adsConfig.setDebugSettingsChanged(true)
    }

    override fun setApplovinBannerKey(applovinNativeKey: String) {
        adsConfig.setDebugSettingsChanged(true)
        adsConfig.setApplovinBannerKey(applovinNativeKey)
    }

    override fun setApplovinMrecKey(applovinMrecKey: String) {
        adsConfig.setDebugSettingsChanged(true)
        adsConfig.setApplovinMrecKey(applovinMrecKey)
    }

    override fun setFillNative(shouldFill: Boolean) {
        adsConfig.setFillNative(shouldFill)
        adsConfig.setDebugSettingsChanged(true)
    }

    override fun setAdMobBannerKey(value: String) {
        adsConfig.setAdMobBannerKey(value)
        adsConfig.setDebugSettingsChanged(true)
    }

    override fun setGamKey(value: String) {
        adsConfig.setGamKey(value)
        adsConfig.setDebugSettingsChanged(true)
    }

    override fun setApplovinNativeKey(value: String) {
        adsConfig.setApplovinNativeKey(value)
        adsConfig.setDebugSettingsChanged(true)
    }

    override fun setPreloadEnabled(isPreloadEnabled: Boolean) {
        // The Boolean becomes an explicit ToggleState, so after any call isBannerEnabled stops
        // consulting the remote flag until reset stores null again.
        val state = if (isPreloadEnabled) ToggleState.ENABLED else ToggleState.DISABLED
        adsConfig.setPreloadState(state)
        adsConfig.setDebugSettingsChanged(true)
    }


    // --- Logs ---

    override fun observeDebugLog(): Flow<String> {
        // The flow is cold, so each collector registers its own listener, which lives until that
        // collector is cancelled. The unlimited buffer lets trySend enqueue every update without
        // suspending or dropping while collection lasts.
        return callbackFlow {
            val prefs = context.getSharedPreferences("cdo_config_debug", Context.MODE_PRIVATE)
            val logKey = "adSdkDebugLog"

            // The current log is emitted first, with a missing key or null read as an empty
            // string, so a new collector sees the present text before any change.
            trySend(prefs.getString(logKey, "") ?: "")

            // Only changes to the log key are forwarded, and edits to other keys in the same file
            // are ignored. Each change sends the whole stored string, not a delta.
            val listener = SharedPreferences.OnSharedPreferenceChangeListener { sp, key ->
                if (key == logKey) {
                    trySend(sp.getString(key, "") ?: "")
                }
            }

            prefs.registerOnSharedPreferenceChangeListener(listener)
            // Suspends until the collector goes away, then unregisters the listener. This lambda
            // also keeps a strong reference to the listener while collection lasts, which
            // SharedPreferences itself does not hold.
            awaitClose { prefs.unregisterOnSharedPreferenceChangeListener(listener) }
        }.buffer(Channel.UNLIMITED)
    }
}
