/*
 * Converts micros revenue and a numeric precision code into the shared impression shape, with the
 * platform taken from GooglePlatform.
 */
package com.pelririx.android.stats.ads

import providers.GooglePlatform

data class GoogleAdImpressionProvider(
    private val valueMicros: Long,
    override val currency: String,
    override val adFormat: AdFormat = AdFormat.Unknown,
    override var adUnitId: String = "",
    private val precisionType: Int = 0,
    override val adSource: String = ""
): AdImpressionProvider() {
    override val adPlatform: String = GooglePlatform.provider.name
    /**
     * Codes 1 to 3 map to names; any other code, including the default 0, gives "UNKNOWN", which
     * isValid rejects.
     */
    override val precision: String = when(precisionType){
        1 -> "ESTIMATED"
        2 -> "PUBLISHER_PROVIDED"
        3 -> "PRECISE"
        else -> "UNKNOWN"
    }
    /**
     * For example, 1_500_000 micros becomes 1.5.
     */
    override val value: Double = valueMicros.toDouble() / 1_000_000
    override fun isValid(): Boolean {
        return value>0 && currency.isNotBlank() && precision!="UNKNOWN"
    }
}
