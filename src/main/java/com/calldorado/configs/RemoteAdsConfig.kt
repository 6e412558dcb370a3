/*
 * Each getter reads one key of the "cdo_config_remote_ads" preferences and returns the shown
 * default while that key is absent. The getter names and their keys differ, so look up a value by
 * its key.
 */
package com.calldorado.configs

import android.content.Context

/** Server-given settings of the ads SDK: the values that apply while no debug override is set. */
class RemoteAdsConfig(context: Context) {
    private val prefs = context.getSharedPreferences("cdo_config_remote_ads", Context.MODE_PRIVATE)

    /** Preload amount. */
    fun getAdUnitId() = prefs.getInt("preload_amount", 1)

    /** Fail threshold. */
    fun getGamNativeKey() = prefs.getInt("fail_threshold", 2)

    /** Back fill delay, ms. */
    fun getMrecKey() = prefs.getLong("back_fill_delay", 1000L)

    /** Initial back fill delay, ms. */
    fun getAdMobUnit() = prefs.getLong("initial_back_fill_delay", 3000L)

    /**
     * Reads "sequential_loading", which is false until the server stores a value.
     */
    fun isSequentialLoading() = prefs.getBoolean("sequential_loading", false)

    /** Whether ads are preloaded. */
    fun isBannerEnabled() = prefs.getBoolean("preload_enabled", true)
}
