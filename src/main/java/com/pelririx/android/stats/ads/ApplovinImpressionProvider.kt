/*
 * Impression record whose platform comes from ApplovinPlatform and whose currency is fixed at USD.
 */
package com.pelririx.android.stats.ads

import providers.ApplovinPlatform
import providers.NetworkProvider

data class ApplovinImpressionProvider(
    override val value: Double,
    override var adFormat: AdFormat = AdFormat.Unknown,
    override var adUnitId: String = "",
    override val precision: String = "",
    private var networkName: String = "",
): AdImpressionProvider(){
    override val adPlatform: String = ApplovinPlatform.provider.name
    /**
     * Computed once at construction: the provider's name if networkName contains it ignoring case,
     * else networkName itself; e.g. "xBidding" with provider name "x" gives "x".
     */
    override val adSource: String = NetworkProvider.provider.let {
        if(networkName.contains(it.name, ignoreCase = true)){
            it.name
        }else {
            networkName
        }
    }
    override val currency: String = "USD"
    override fun isValid(): Boolean {
        // The literal string "undefined" counts as having no precision.
        return value>0 && currency.isNotBlank() && precision.isNotBlank() && precision != "undefined"
    }
}
