/*
 * Reports one completed billing action to PelririxStats, taking price and currency from Play
 * Billing ProductDetails. The constructor only stores its four inputs, and dispatchEvent reads
 * them and branches on the runtime type of action. A Purchase is priced from the one-time offer, a
 * Subscription from the cheapest pricing phase of the first subscription offer, and any other
 * action sends nothing.
 */
package billing2;

import com.android.billingclient.api.ProductDetails;
import com.pelririx.android.stats.PelririxStats;
import com.pelririx.android.stats.billing.AndroidBillingClientProvider;
import com.pelririx.android.stats.billing.BillingAction;

import java.util.Iterator;
import java.util.List;
import java.util.NoSuchElementException;

import kotlin.collections.CollectionsKt;

/**
 * Sends one billing event to PelririxStats for a purchase or subscription, built from the product
 * details.
 */
public final class BillingEventDispatcher {

    public final ProductDetails productDetails;

    public final String orderId;

    public final String purchaseToken;

    public final BillingAction action;

    public BillingEventDispatcher(final ProductDetails productDetails, final String orderId, final String purchaseToken, final BillingAction action) {
        this.productDetails = productDetails;
        this.orderId = orderId;
        this.purchaseToken = purchaseToken;
        this.action = action;
    }

    /**
     * Returns without sending when productDetails is null; otherwise at most one event goes out
     * per call, so calling it twice reports the action twice.
     */
    public final void dispatchEvent() {
        if (productDetails == null) {
            return;
        }
        if (action instanceof BillingAction.Purchase) {
            final ProductDetails.OneTimePurchaseOfferDetails offerDetails = productDetails.getOneTimePurchaseOfferDetails();
            // A product with no one-time offer is still reported, with a price of 0 micros and an
            // empty currency string rather than null.
            long priceAmountMicros = offerDetails != null ? offerDetails.getPriceAmountMicros() : 0L;
            String currency = offerDetails != null ? offerDetails.getPriceCurrencyCode() : null;
            if (currency == null) {
                currency = "";
            }
            PelririxStats.INSTANCE.dispatchBillingEvent(new AndroidBillingClientProvider(productDetails.getProductId(), orderId, priceAmountMicros, currency, purchaseToken, action));
        } else if (action instanceof BillingAction.Subscription) {
            List<ProductDetails.SubscriptionOfferDetails> offerDetails = productDetails.getSubscriptionOfferDetails();
            if (offerDetails != null) {
                // Only the first offer is considered; CollectionsKt.first throws
                // NoSuchElementException on an empty list, so an empty offer list fails instead of
                // skipping the event.
                final ProductDetails.SubscriptionOfferDetails offerDetails_2 = (ProductDetails.SubscriptionOfferDetails) CollectionsKt.first(offerDetails);
                if (offerDetails_2 != null) {
                    // Pick the pricing phase with the lowest price.
                    Iterator iterator = offerDetails_2.getPricingPhases().getPricingPhaseList().iterator();
                    // An offer with no pricing phases throws here as well, instead of being
                    // skipped.
                    if (!iterator.hasNext()) {
                        throw new NoSuchElementException();
                    }
                    Object minElem = iterator.next();
                    ProductDetails.PricingPhase pricePhase = (ProductDetails.PricingPhase) minElem;
                    // Linear scan for the lowest priceAmountMicros; for example, phases of 0 and
                    // 4990000 micros pick the 0 phase, and the strict comparison keeps the earlier
                    // phase on a tie.
                    if (iterator.hasNext()) {
                        long minValue = ((ProductDetails.PricingPhase) minElem).getPriceAmountMicros();
                        do {
                            Object e = iterator.next();
                            long v = ((ProductDetails.PricingPhase) e).getPriceAmountMicros();
                            if (minValue > v) {
                                minElem = e;
                                minValue = v;
                                pricePhase = (ProductDetails.PricingPhase) minElem;
                            }
                        } while (iterator.hasNext());
                    }

                    if (pricePhase != null) {
            PelririxStats.INSTANCE.dispatchBillingEvent(new AndroidBillingClientProvider(
                    productDetails.getProductId(),
                    orderId,
                    pricePhase.getPriceAmountMicros(),
                    pricePhase.getPriceCurrencyCode(),
                    purchaseToken,
                    action));
                    }
                }
            }
        }
    }
}
