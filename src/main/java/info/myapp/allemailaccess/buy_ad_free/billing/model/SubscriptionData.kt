/*
 * Turns the store's product details into one SubscriptionData per base plan, paired with a
 * free-trial offer on that plan if there is one. Price and period come from the base offer's last
 * pricing phase, and offerToken picks which offer a purchase uses.
 */
package info.myapp.allemailaccess.buy_ad_free.billing.model

import com.android.billingclient.api.ProductDetails

/**
 * duration is the plan's length in months.
 */
enum class SubscriptionPeriod(val duration: Int) {
    MONTH(1),
    YEAR(12);

    companion object {
        /** Months of an ISO 8601 billing period ("P1M", "P1Y"); null for any other period. */
        fun fromBillingPeriod(period: String): SubscriptionPeriod? = when (period) {
            "P1M" -> MONTH
            "P1Y" -> YEAR
            else -> null
        }
    }
}

/**
 * One base plan of a subscription product: its base offer, and the free-trial offer on the same
 * plan when the store offers one to this user. A purchase buys the trial offer when there is one.
 */
class SubscriptionData(
    val productDetails: ProductDetails,
    val baseOffer: ProductDetails.SubscriptionOfferDetails,
    val trialOffer: ProductDetails.SubscriptionOfferDetails?,
) {
    val hasTrialOffer: Boolean get() = trialOffer != null

    val offerToken: String get() = (trialOffer ?: baseOffer).offerToken

    /**
     * The base offer's last pricing phase, taken as the recurring price for period and
     * formattedPrice.
     */
    private val recurringPhase get() = baseOffer.pricingPhases.pricingPhaseList.last()

    /**
     * e.g. "P1Y" gives YEAR, 12 months; a weekly or three-month plan gives null.
     */
    val period: SubscriptionPeriod? get() = SubscriptionPeriod.fromBillingPeriod(recurringPhase.billingPeriod)

    val formattedPrice: String get() = recurringPhase.formattedPrice

    companion object {
        /** One entry per base plan, in the store's order. */
        @JvmStatic
        fun fromProductDetails(details: ProductDetails): List<SubscriptionData> {
            // A product with no subscription offers, such as a one-time product, gives an empty
            // list.
            val offers = details.subscriptionOfferDetails ?: return emptyList()
            // Base offers are those with no offer id; e.g. offers [monthly base, yearly base,
            // yearly trial] give two entries, the yearly one carrying its trial.
            return offers.filter { it.offerId == null }.map { base ->
                val trial = offers.firstOrNull { offer ->
                    offer.offerId != null && offer.basePlanId == base.basePlanId &&
                        offer.pricingPhases.pricingPhaseList.any { it.priceAmountMicros == 0L }
                }
                SubscriptionData(details, base, trial)
            }
        }
    }
}
