/*
 * Holds one immutable snapshot of the ads debug screen: numeric settings kept as strings, unit
 * keys, per-provider fill flags, the loading mode and the two chosen providers.
 */
package com.calldorado.ui.debug_dialog_items.adsdebug

/**
 * These defaults show until the view model loads stored values. Numeric fields are strings, so no
 * parsing or range check happens here, and the key fields default to the four-letter text "null",
 * not a null reference.
 */
internal data class AdsSdkDebugState(
    val preloadAmount: String = "1",
    val failThreshold: String = "2",
    val backFillDelay: String = "1000",
    val initialBackFillDelay: String = "3000",
    val logText: String = "",
    val applovinNativeKey: String = "null",
    val applovinMrecKey: String = "null",
    val gamNativeKey: String = "null",
    val gamMrecKey: String = "null",
    val adMobKey: String = "null",
    val isPreloadEnabled: Boolean = true,
    val shouldApplovinNativeFill: Boolean = true,
    val shouldApplovinMrecFill: Boolean = true,
    val shouldGamNativeFill: Boolean = true,
    val shouldGamMrecFill: Boolean = true,
    val shouldAdMobFill: Boolean = true,
    val selectedAdLoadingType: AdLoadingType = AdLoadingType.PARALLEL,
    val primaryAdProviderType: AdType = AdType.APPLOVIN_NATIVE,
    val secondaryAdProviderType: AdType = AdType.GAM_NATIVE,

    )
