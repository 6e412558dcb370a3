/*
 * Sets the fields and the validity check that every billing record offers; being sealed, its
 * subclasses must share its package and module.
 */
package com.pelririx.android.stats.billing

sealed class BillingProvider {
    abstract val productId: String
    abstract val orderId: String
    abstract val value: Double
    abstract val currency: String
    abstract val country: String
    abstract val action: BillingAction

    abstract fun isValid(): Boolean
}
