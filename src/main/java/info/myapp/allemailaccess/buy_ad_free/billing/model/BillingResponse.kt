/*
 * The three ways a purchase flow can end, passed once to launchBillingFlow's callback by
 * finishFlow.
 */
package info.myapp.allemailaccess.buy_ad_free.billing.model

/**
 * The outcome of one purchase flow, as the store answered it.
 */
sealed class BillingResponse

object FlowSuccess : BillingResponse()

object FlowCanceled : BillingResponse()

object FlowError : BillingResponse()
