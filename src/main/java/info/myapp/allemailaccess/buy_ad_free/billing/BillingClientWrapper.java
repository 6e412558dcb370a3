/*
 * Keeps the user's ad-free state in step with the store. startBilling connects if needed and runs
 * refresh, which loads the ad-free product's plans into subscriptions and passes the user's
 * subscriptions to handlePurchases. launchBillingFlow parks the caller's callback in flowCallback.
 * The store answers through onPurchasesUpdated, which records the purchase and passes FlowSuccess,
 * FlowCanceled or FlowError to finishFlow; finishFlow clears the callback so it fires once.
 * handlePurchases alone writes the premium flag in SharedPreferences and adFreeFlow, so
 * readPremiumData, isAdFree and the flow all reflect the store's last answer.
 */
package info.myapp.allemailaccess.buy_ad_free.billing;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.LocalStoreBillingClient;
import com.android.billingclient.api.PendingPurchasesParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;

import info.myapp.allemailaccess.buy_ad_free.billing.model.BillingResponse;
import info.myapp.allemailaccess.buy_ad_free.billing.model.FlowCanceled;
import info.myapp.allemailaccess.buy_ad_free.billing.model.FlowError;
import info.myapp.allemailaccess.buy_ad_free.billing.model.FlowSuccess;
import info.myapp.allemailaccess.buy_ad_free.billing.model.PremiumData;
import info.myapp.allemailaccess.buy_ad_free.billing.model.PremiumType;
import info.myapp.allemailaccess.buy_ad_free.billing.model.SubscriptionData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Consumer;

import kotlinx.coroutines.flow.MutableStateFlow;
import kotlinx.coroutines.flow.StateFlow;
import kotlinx.coroutines.flow.StateFlowKt;

/**
 * The app's side of Play Billing: loads the ad-free subscription plans, runs the purchase flow and
 * keeps the premium state that the store reports (only a purchase the store holds makes the user
 * premium).
 */
public class BillingClientWrapper implements PurchasesUpdatedListener {
    public static final String AD_FREE_PRODUCT_ID = "ad_free_subscription";
    /**
     * SharedPreferences file holding the premium flag and the premium type, read back by
     * readPremiumData.
     */
    private static final String PREFS = "billing_premium_data";
    private static final String KEY_PREMIUM = "premium";
    /**
     * Written only when a purchase makes the user premium and never removed in this class, so it
     * records that the user was premium at some point.
     */
    private static final String KEY_PREMIUM_TYPE = "premium_type";

    /** Creates the client that talks to the store. */
    public interface ClientFactory {
        /**
         * Called once, from the constructor, with the application context and this wrapper as the
         * listener, so every purchase update reaches onPurchasesUpdated.
         */
        BillingClient create(Context context, PurchasesUpdatedListener listener);
    }

    private final SharedPreferences prefs;
    private final BillingClient billingClient;
    /**
     * Seeded from SharedPreferences in the constructor and afterwards set only by handlePurchases.
     */
    private final MutableStateFlow<Boolean> adFreeFlow;
    /**
     * Replaced as a whole by each successful product query and never changed in place; volatile so
     * a list built on the store's callback thread is seen by callers of getSubscriptions on other
     * threads.
     */
    private volatile List<SubscriptionData> subscriptions = Collections.emptyList();
    /**
     * Set by launchBillingFlow and taken by finishFlow; a second launch before the first answer
     * replaces the earlier callback, which then never fires.
     */
    private Consumer<BillingResponse> flowCallback;

    public BillingClientWrapper(Context context) {
        this(context, BillingClientWrapper::createClient);
    }

    /** Play Billing's client, or the local store where the app's manifest chooses it. */
    private static BillingClient createClient(Context context, PurchasesUpdatedListener listener) {
        // The lambda builds Play Billing's client; enablePendingPurchases lets the store return
        // purchases still waiting for payment, which handlePurchases skips because their state
        // isn't PURCHASED.
        return LocalStoreBillingClient.create(context, listener, () -> BillingClient.newBuilder(context).setListener(listener)
                .enablePendingPurchases(PendingPurchasesParams.newBuilder().enableOneTimeProducts().build())
                .build());
    }

    public BillingClientWrapper(Context context, ClientFactory factory) {
        // The client and the preferences keep the application context, so the caller's activity
        // isn't held after it is gone.
        Context appContext = context.getApplicationContext();
        prefs = appContext.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        // prefs is already set, and this wrapper is passed as the listener before the constructor
        // finishes, so purchase updates come back to onPurchasesUpdated.
        billingClient = factory.create(appContext, this);
        // Starts from the stored flag so collectors get the last known state before the store
        // answers; this needs prefs to be set first.
        adFreeFlow = StateFlowKt.MutableStateFlow(readPremiumData().isAdFree());
    }

    /** Connects to the store (once) and refreshes the plans and the user's purchases. */
    public void startBilling() {
        // On a connected client a repeat call only refreshes, so calling startBilling again opens
        // no second connection.
        if (billingClient.isReady()) {
            refresh();
            return;
        }
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult result) {
                // On any other setup answer nothing is queried, so the plans and the stored
                // premium state stay as they were.
                if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    refresh();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }

    private void refresh() {
        QueryProductDetailsParams.Product product = QueryProductDetailsParams.Product.newBuilder()
                .setProductId(AD_FREE_PRODUCT_ID)
                .setProductType(BillingClient.ProductType.SUBS)
                .build();
        billingClient.queryProductDetailsAsync(
                QueryProductDetailsParams.newBuilder().setProductList(Collections.singletonList(product)).build(),
                (result, detailsList) -> {
                    // A failed query leaves the previous list in place, so getSubscriptions still
                    // returns what an earlier refresh found.
                    if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) return;
                    List<SubscriptionData> found = new ArrayList<>();
                    for (ProductDetails details : detailsList) {
                        if (AD_FREE_PRODUCT_ID.equals(details.getProductId())) {
                            // One product can give several entries, one per base plan, e.g. a
                            // monthly and a yearly plan.
                            found.addAll(SubscriptionData.fromProductDetails(details));
                        }
                    }
                    subscriptions = found;
                });
        billingClient.queryPurchasesAsync(
                QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS).build(),
                (result, purchases) -> {
                    if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        // This is the store's full list of the user's subscriptions: if it holds
                        // no paid ad-free purchase, premium turns off while the stored type stays,
                        // which PremiumData reports as expired.
                        handlePurchases(purchases);
                    }
                });
    }

    /** The plans the store offers, empty until the store has answered. */
    public List<SubscriptionData> getSubscriptions() {
        return subscriptions;
    }

    public void launchBillingFlow(Activity activity, ProductDetails productDetails, String offerToken,
                                  Consumer<BillingResponse> callback) {
        BillingFlowParams params = BillingFlowParams.newBuilder()
                .setProductDetailsParamsList(Collections.singletonList(
                        BillingFlowParams.ProductDetailsParams.newBuilder()
                                .setProductDetails(productDetails)
                                .setOfferToken(offerToken)
                                .build()))
                .build();
        // Stored before the launch because the store answers through onPurchasesUpdated, which
        // reads it via finishFlow.
        flowCallback = callback;
        BillingResult result = billingClient.launchBillingFlow(activity, params);
        // When the flow can't start, the callback gets FlowError at once and is cleared.
        if (result.getResponseCode() != BillingClient.BillingResponseCode.OK) {
            finishFlow(FlowError.INSTANCE);
        }
    }

    @Override
    public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
        int code = result.getResponseCode();
        // An OK answer counts as success only when its purchases include a paid ad-free
        // subscription, so an OK answer holding only a pending purchase reaches FlowError. Updates
        // with no flow running still pass through handlePurchases; finishFlow then finds no
        // callback.
        if (code == BillingClient.BillingResponseCode.OK && purchases != null && handlePurchases(purchases)) {
            finishFlow(FlowSuccess.INSTANCE);
        } else if (code == BillingClient.BillingResponseCode.USER_CANCELED) {
            finishFlow(FlowCanceled.INSTANCE);
        } else {
            finishFlow(FlowError.INSTANCE);
        }
    }

    private void finishFlow(BillingResponse response) {
        // Read and cleared before the call, so a callback that starts another flow sets a fresh
        // callback that this call won't clear.
        Consumer<BillingResponse> callback = flowCallback;
        flowCallback = null;
        if (callback != null) callback.accept(response);
    }

    /** Stores whether the store holds a paid ad-free subscription; true when it does. */
    private boolean handlePurchases(List<Purchase> purchases) {
        boolean premium = false;
        for (Purchase purchase : purchases) {
            // Skips purchases that aren't PURCHASED and purchases of other products; e.g. [PENDING
            // ad-free, PURCHASED other product] leaves premium false.
            if (purchase.getPurchaseState() != Purchase.PurchaseState.PURCHASED
                    || !purchase.getProducts().contains(AD_FREE_PRODUCT_ID)) continue;
            premium = true;
            if (!purchase.isAcknowledged()) {
                // Acknowledges each paid, unacknowledged ad-free purchase; the answer is not
                // checked, and a purchase that still reads as unacknowledged is sent again on the
                // next refresh or update.
                billingClient.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder()
                        .setPurchaseToken(purchase.getPurchaseToken()).build(), r -> { });
            }
        }
        // Written on every call, so an empty or non-matching list turns premium off.
        SharedPreferences.Editor editor = prefs.edit().putBoolean(KEY_PREMIUM, premium);
        // Only ever set, never cleared, so after premium goes off the type remains and
        // PremiumData.isExpired becomes true.
        if (premium) editor.putString(KEY_PREMIUM_TYPE, PremiumType.SUBSCRIPTION_PREMIUM.getValue());
        // apply updates the in-memory preferences at once and writes the file in the background,
        // so isAdFree sees the new value straight away.
        editor.apply();
        // StateFlow emits only when the value differs, so repeated equal answers cause no new
        // emission.
        adFreeFlow.setValue(premium);
        return premium;
    }

    public PremiumData readPremiumData() {
        return new PremiumData(prefs.getBoolean(KEY_PREMIUM, false), prefs.getString(KEY_PREMIUM_TYPE, null));
    }

    public boolean isAdFree() {
        return readPremiumData().isAdFree();
    }

    /** Emits the ad-free state each time the store's answer changes it. */
    public StateFlow<Boolean> getAdFreeFlow() {
        return adFreeFlow;
    }
}
