/*
 * Marks a billing record as a subscription or a purchase, and nothing else.
 */
package com.pelririx.android.stats.billing

sealed class BillingAction {
    data object Subscription : BillingAction()
    data object Purchase : BillingAction()
}
