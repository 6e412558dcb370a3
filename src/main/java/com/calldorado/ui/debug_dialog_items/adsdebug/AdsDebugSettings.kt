/*
 * Declares what the ads debug screen can do: read each effective ad setting, store overrides,
 * reset them all, and watch a debug log as a stream.
 */
package com.calldorado.ui.debug_dialog_items.adsdebug

import kotlinx.coroutines.flow.Flow

interface AdsDebugSettings {
    // --- Read ---
    fun getLoadMode(): AdLoadingType
    fun getAdUnitId(): String
    fun isMediationEnabled(): Boolean
    /**
     * Returns the ad type for the given slot; AdsDebugSettingsImpl yields AdType.Null when neither
     * an override nor a matching provider exists.
     */
    fun getAdSource(variant: AdVariant): AdType
    fun isDebugOverrideEnabled(): Boolean
    fun isTestModeEnabled(): Boolean
    fun getAdMobUnit(): String
    fun getMrecKey(): String
    fun isLoadOnStart(): Boolean
    fun isBannerEnabled(): Boolean
    fun isAutoRefresh(): Boolean
    fun getGamNativeKey(): String
    fun getApplovinMrecUnit(): String
    fun getGamNativeUnit(): String
    fun getApplovinNativeUnit(): String
    fun getGamMrecUnit(): String
    fun getAdMobUnitKey(): String

    /**
     * getVariants and getAdTypes list every constant of their enum in declaration order.
     */
    fun getVariants(): List<AdLoadingType>
    fun getAdTypes(): List<AdType>

    // --- Write ---
    fun setLoadMode(type: AdLoadingType)
    fun setFillPrimary(shouldFill: Boolean)
    fun setPrimaryType(typeValue: AdType)
    fun setSecondaryType(typeValue: AdType)
    fun setFillSecondary(shouldFill: Boolean)
    fun setAdMobUnitKey(adMobKey: String)
    fun setFillBanner(shouldFill: Boolean)
    fun setMrecKey(value: String)
    fun setGamBannerKey(gamKey: String)
    fun setGamMrecKey(gamMrecKey: String)
    fun setFillMrec(shouldFill: Boolean)
    fun setApplovinBannerKey(applovinNativeKey: String)
    fun setApplovinMrecKey(applovinMrecKey: String)
    fun setFillNative(shouldFill: Boolean)
    fun setAdMobBannerKey(value: String)
    fun setGamKey(value: String)
    fun setApplovinNativeKey(value: String)
    fun setPreloadEnabled(isPreloadEnabled: Boolean)
    /**
     * Clears stored overrides so reads fall back to remote or zone values again;
     * AdsDebugSettingsImpl documents the fields it leaves untouched.
     */
    fun resetAdsDebugSettings()

    // --- Logs ---
    fun observeDebugLog(): Flow<String>
}
