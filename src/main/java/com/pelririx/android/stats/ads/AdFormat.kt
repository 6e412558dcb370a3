/*
 * Closed set of ad formats, each with a fixed lowercase snake_case name; Custom lets callers
 * supply any name.
 */
package com.pelririx.android.stats.ads

sealed class AdFormat(val name: String) {
    object Unknown: AdFormat("unknown")
    object AppOpenAds: AdFormat("app_open_ad")
    object Banner: AdFormat("banner")
    object Interstitial: AdFormat("interstitial")
    object Native: AdFormat("native")
    object Rewarded: AdFormat("rewarded")
    object InStream: AdFormat("in_stream")
    class Custom(name:String): AdFormat(name)
}
