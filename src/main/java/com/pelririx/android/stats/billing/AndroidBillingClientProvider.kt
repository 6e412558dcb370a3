/*
 * Holds one billing record whose price arrives in micros, so 2_990_000 becomes 2.99. isValid
 * accepts it only when that value is not negative and Currency.getInstance recognises the currency
 * code.
 */
package com.pelririx.android.stats.billing

import java.util.Currency

data class AndroidBillingClientProvider(
    override val productId: String,
    override val orderId: String,
    private val valueMicros: Long,
    override val currency: String,
    override val country: String = "",
    override val action: BillingAction
) : BillingProvider() {

// Price is reported in micros; convert to whole currency units.
override val value: Double = valueMicros.toDouble() / 1_000_000

override fun isValid(): Boolean {
    return if (this.value < 0)
        false
    else
        try {
            Currency.getInstance(currency)
            true
        } catch (_: IllegalArgumentException) {
            false
        }
}

}
