/*
 * Impression record for revenue the caller supplies directly, where every field is passed in and
 * adSource defaults to the ConfigRequestState provider's name.
 */
package com.pelririx.android.stats.ads

import providers.ConfigRequestState

data class CustomImpressionProvider(
    override val value: Double,
    override val currency: String,
    override val adFormat: AdFormat = AdFormat.Unknown,
    override val adUnitId: String = "",
    override val precision: String = "",
    override val adSource: String = ConfigRequestState.provider.name,
    override val adPlatform: String = "",
): AdImpressionProvider() {
    /**
     * Only value and currency are checked, so precision may be blank.
     */
    override fun isValid(): Boolean {
        return value > 0 && currency.isNotBlank()
    }
}
