/*
 * Common shape of an ad impression's revenue data; each subclass sets its own isValid rule for
 * usable fields.
 */
package com.pelririx.android.stats.ads

sealed class AdImpressionProvider {
    abstract val adPlatform: String
    abstract val adSource: String
    abstract val adFormat: AdFormat
    abstract val adUnitId: String
    abstract val precision: String
    abstract val value: Double
    abstract val currency: String
    abstract fun isValid(): Boolean
}
