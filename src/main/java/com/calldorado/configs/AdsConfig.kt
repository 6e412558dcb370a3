/*
 * Strings read as empty when unset, flags read as true, and enums read as null. Storing null for
 * an enum removes its key, which clears that override. Several getters and setters reach the same
 * key under unrelated names, so a maintainer must go by the key strings to know which getter reads
 * back which setter.
 */
package com.calldorado.configs

import android.content.Context
import com.calldorado.ui.debug_dialog_items.adsdebug.AdLoadingType
import com.calldorado.ui.debug_dialog_items.adsdebug.AdType
import com.calldorado.ui.debug_dialog_items.adsdebug.ToggleState

/**
 * The ads debug overrides. Each setter and the getter that the ads debug screen reads it back with
 * share one key; an empty string or null means "no override".
 */
class AdsConfig(context: Context) {
    private val prefs = context.getSharedPreferences("cdo_config_ads", Context.MODE_PRIVATE)

    /**
     * The elvis only satisfies the nullable return type; a missing key already yields the empty
     * default.
     */
    private fun text(key: String) = prefs.getString(key, "") ?: ""
    /**
     * A null value removes the key, which is how the enum setters clear an override.
     */
    private fun put(key: String, value: String?) = prefs.edit().putString(key, value).apply()
    private fun flag(key: String) = prefs.getBoolean(key, true)
    private fun putFlag(key: String, value: Boolean) = prefs.edit().putBoolean(key, value).apply()

    fun setDebugSettingsChanged(changed: Boolean) = putFlag("debug_settings_changed", changed)

    /**
     * getAdUnitId reads back what setGamBannerKey stores. The next pairs share keys the same way:
     * getGamNativeKey with setAdMobBannerKey, getMrecKey with setMrecKey, and getAdMobUnit with
     * setApplovinBannerKey.
     */
    fun getAdUnitId() = text("preload_amount")
    fun setGamBannerKey(value: String) = put("preload_amount", value)
    fun getGamNativeKey() = text("fail_threshold")
    fun setAdMobBannerKey(value: String) = put("fail_threshold", value)
    fun getMrecKey() = text("back_fill_delay")
    fun setMrecKey(value: String) = put("back_fill_delay", value)
    fun getAdMobUnit() = text("initial_back_fill_delay")
    fun setApplovinBannerKey(value: String) = put("initial_back_fill_delay", value)

    fun getApplovinNativeUnit() = text("applovin_native_unit")
    fun setApplovinNativeKey(value: String) = put("applovin_native_unit", value)
    fun getApplovinMrecUnit() = text("applovin_mrec_unit")
    fun setApplovinMrecKey(value: String) = put("applovin_mrec_unit", value)
    fun getGamNativeUnit() = text("gam_native_unit")
    /**
     * setGamKey writes the key that getGamNativeUnit reads.
     */
    fun setGamKey(value: String) = put("gam_native_unit", value)
    fun getGamMrecUnit() = text("gam_mrec_unit")
    fun setGamMrecKey(value: String) = put("gam_mrec_unit", value)
    fun getAdMobUnitKey() = text("admob_unit")
    fun setAdMobUnitKey(value: String) = put("admob_unit", value)

    /**
     * Each flag getter reads the key of the setter after it: isDebugOverrideEnabled with
     * setFillNative, isTestModeEnabled with setFillMrec, isMediationEnabled with setFillPrimary,
     * isLoadOnStart with setFillBanner and isAutoRefresh with setFillSecondary.
     */
    fun isDebugOverrideEnabled() = flag("fill_applovin_native")
    fun setFillNative(value: Boolean) = putFlag("fill_applovin_native", value)
    fun isTestModeEnabled() = flag("fill_applovin_mrec")
    fun setFillMrec(value: Boolean) = putFlag("fill_applovin_mrec", value)
    fun isMediationEnabled() = flag("fill_gam_native")
    fun setFillPrimary(value: Boolean) = putFlag("fill_gam_native", value)
    fun isLoadOnStart() = flag("fill_gam_mrec")
    fun setFillBanner(value: Boolean) = putFlag("fill_gam_mrec", value)
    fun isAutoRefresh() = flag("fill_admob")
    fun setFillSecondary(value: Boolean) = putFlag("fill_admob", value)

    /**
     * valueOf throws IllegalArgumentException when the stored name matches no constant, for
     * example after a constant is renamed.
     */
    fun getLoadMode() = prefs.getString("load_mode", null)?.let { AdLoadingType.valueOf(it) }
    fun setLoadMode(type: AdLoadingType?) = put("load_mode", type?.name)
    fun getPreloadState() = prefs.getString("preload_state", null)?.let { ToggleState.valueOf(it) }
    fun setPreloadState(state: ToggleState?) = put("preload_state", state?.name)
    fun getPrimaryType() = prefs.getString("primary_type", null)?.let { AdType.valueOf(it) }
    fun setPrimaryType(type: AdType?) = put("primary_type", type?.name)
    fun getSecondaryType() = prefs.getString("secondary_type", null)?.let { AdType.valueOf(it) }
    fun setSecondaryType(type: AdType?) = put("secondary_type", type?.name)
}
