// Stand-in for the Play Store, which this machine does not have: the served Play Billing library
// (com.android.billingclient:billing) talks to it through this BillingClient. It offers the
// products listed in the app's data file res/raw/billing_store_products.json (ProductDetails JSON)
// and answers unpaid: no purchases, and every purchase flow is cancelled. Only a test's own call
// (setPurchase) makes the store hold a paid purchase. Like the Play Store, it is one store for all
// of the app's clients: a purchase flow's result reaches every connected client's listener.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.telephony.TelephonyManager;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Scanner;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Supplier;

public class LocalStoreBillingClient extends BillingClient {
    private static final String DATA_FILE = "billing_store_products";
    private static final String LOCAL_STORE_KEY = "info.myapp.allemailaccess.billing.local_store";
    private static final CopyOnWriteArrayList<LocalStoreBillingClient> CONNECTED = new CopyOnWriteArrayList<>();
    private static String heldProductId;

    private final Context context;
    private final PurchasesUpdatedListener listener;

    private LocalStoreBillingClient(Context context, PurchasesUpdatedListener listener) {
        this.context = context;
        this.listener = listener;
    }

    /**
     * The app's client for its store: this local store where the manifest meta-data LOCAL_STORE_KEY
     * is true (a machine without Google Play), else the Play Billing client that playClient builds.
     */
    public static BillingClient create(Context context, PurchasesUpdatedListener listener, Supplier<BillingClient> playClient) {
        try {
            Bundle metaData = context.getPackageManager()
                    .getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            if (metaData != null && metaData.getBoolean(LOCAL_STORE_KEY)) {
                return new LocalStoreBillingClient(context, listener);
            }
        } catch (PackageManager.NameNotFoundException ignored) {
        }
        return playClient.get();
    }

    /** For tests only: the store holds a paid subscription for productId (null: none). */
    public static void setPurchase(String productId) {
        heldProductId = productId;
    }

    private static BillingResult result(int code) {
        return BillingResult.newBuilder().setResponseCode(code).build();
    }

    /** What the store gives for a purchase's JSON and signature: a Purchase or a history record. */
    private interface Record<T> {
        T of(String json, String signature) throws Exception;
    }

    /** The held purchase, if the store holds one of productType (null: any type). */
    private <T> List<T> held(String productType, Record<T> record) {
        if (heldProductId == null) return Collections.emptyList();
        try {
            if (productType != null && !productType.equals(typeOf(heldProductId))) return Collections.emptyList();
            // Every query builds the purchase anew, so its purchase time is the time of the query
            // and its signature is empty; a Play purchase keeps the time it was bought and comes
            // signed by Google Play.
            JSONObject json = new JSONObject()
                    .put("orderId", "local." + heldProductId)
                    .put("packageName", context.getPackageName())
                    .put("productId", heldProductId)
                    .put("purchaseTime", System.currentTimeMillis())
                    .put("purchaseState", 0)
                    .put("purchaseToken", "token." + heldProductId)
                    .put("acknowledged", true)
                    .put("autoRenewing", true);
            return Collections.singletonList(record.of(json.toString(), ""));
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private JSONArray products() throws Exception {
        int id = context.getResources().getIdentifier(DATA_FILE, "raw", context.getPackageName());
        try (InputStream in = context.getResources().openRawResource(id)) {
            return new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next()).getJSONArray("products");
        }
    }

    private String typeOf(String productId) throws Exception {
        JSONArray array = products();
        for (int i = 0; i < array.length(); i++) {
            if (productId.equals(array.getJSONObject(i).getString("productId"))) return array.getJSONObject(i).getString("type");
        }
        return null;
    }

    /** The device's country as the store knows it: SIM, then network, then locale (two letters). */
    private String country() {
        TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        String[] sources = {tm == null ? null : tm.getSimCountryIso(), tm == null ? null : tm.getNetworkCountryIso(),
                Locale.getDefault().getCountry()};
        for (String country : sources) {
            if (country != null && country.length() == 2) return country.toUpperCase(Locale.ROOT);
        }
        return null;
    }

    @Override
    public void startConnection(BillingClientStateListener stateListener) {
        CONNECTED.addIfAbsent(this);
        // The setup result arrives at once, on the caller's thread. The Play client reports it
        // later and asynchronously, once it has bound to the Play Store.
        stateListener.onBillingSetupFinished(result(BillingResponseCode.OK));
    }

    @Override
    public boolean isReady() {
        return CONNECTED.contains(this);
    }

    @Override
    public int getConnectionState() {
        // After endConnection this reads DISCONNECTED, and startConnection can connect the same
        // client again. The Play client reads CLOSED then and can't be reused.
        return isReady() ? ConnectionState.CONNECTED : ConnectionState.DISCONNECTED;
    }

    @Override
    public void endConnection() {
        CONNECTED.remove(this);
    }

    /** Answers with every product of the data file; the caller picks the ones it asked for. */
    @Override
    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener responseListener) {
        List<ProductDetails> products = new ArrayList<>();
        try {
            JSONArray array = products();
            for (int i = 0; i < array.length(); i++) {
                products.add(new ProductDetails(array.getJSONObject(i).toString()));
            }
        } catch (Exception e) {
            responseListener.onProductDetailsResponse(result(BillingResponseCode.ERROR), products);
            return;
        }
        responseListener.onProductDetailsResponse(result(BillingResponseCode.OK), products);
    }

    /** params.zza() is the library's only accessor of the asked product type. */
    @Override
    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener responseListener) {
        // Like the other queries here, this answers OK even before startConnection or after
        // endConnection. In those states the Play client answers SERVICE_DISCONNECTED.
        responseListener.onQueryPurchasesResponse(result(BillingResponseCode.OK), held(params.zza(), Purchase::new));
    }

    @Override
    public void queryPurchasesAsync(String productType, PurchasesResponseListener responseListener) {
        responseListener.onQueryPurchasesResponse(result(BillingResponseCode.OK), held(productType, Purchase::new));
    }

    /**
     * The user does not pay here: the flow is cancelled unless a test has set a purchase. The
     * result reaches every connected client of this app (process), as Play's purchases-updated
     * broadcast does.
     */
    @Override
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        if (!isReady()) return result(BillingResponseCode.SERVICE_DISCONNECTED);
        for (LocalStoreBillingClient client : CONNECTED) {
            if (client.context.getApplicationContext() != context.getApplicationContext()) continue;
            if (heldProductId == null) {
                client.listener.onPurchasesUpdated(result(BillingResponseCode.USER_CANCELED), null);
            } else {
                // The purchase delivered is always the held one, whatever product the params name,
                // and listeners hear of it before launchBillingFlow returns. Play delivers the
                // product that was bought, after the user's flow ends.
                client.listener.onPurchasesUpdated(result(BillingResponseCode.OK), held(null, Purchase::new));
            }
        }
        return result(BillingResponseCode.OK);
    }

    @Override
    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener responseListener) {
        responseListener.onAcknowledgePurchaseResponse(result(BillingResponseCode.OK));
    }

    @Override
    public BillingResult isFeatureSupported(String feature) {
        // Every feature, subscriptions included, answers FEATURE_NOT_SUPPORTED here. The Play
        // client answers OK for features the Play Store supports.
        return result(BillingResponseCode.FEATURE_NOT_SUPPORTED);
    }

    @Override
    public BillingResult showAlternativeBillingOnlyInformationDialog(Activity activity, AlternativeBillingOnlyInformationDialogListener l) {
        return result(BillingResponseCode.FEATURE_NOT_SUPPORTED);
    }

    @Override
    public BillingResult showExternalOfferInformationDialog(Activity activity, ExternalOfferInformationDialogListener l) {
        return result(BillingResponseCode.FEATURE_NOT_SUPPORTED);
    }

    @Override
    public BillingResult showInAppMessages(Activity activity, InAppMessageParams params, InAppMessageResponseListener l) {
        return result(BillingResponseCode.FEATURE_NOT_SUPPORTED);
    }

    @Override
    public void consumeAsync(ConsumeParams params, ConsumeResponseListener l) {
        // This answers ITEM_NOT_OWNED even for the held purchase's token. The Play client answers
        // OK when it consumes an owned in-app product.
        l.onConsumeResponse(result(BillingResponseCode.ITEM_NOT_OWNED), params.getPurchaseToken());
    }

    @Override
    public void createAlternativeBillingOnlyReportingDetailsAsync(AlternativeBillingOnlyReportingDetailsListener l) {
        l.onAlternativeBillingOnlyTokenResponse(result(BillingResponseCode.FEATURE_NOT_SUPPORTED), null);
    }

    @Override
    public void createExternalOfferReportingDetailsAsync(ExternalOfferReportingDetailsListener l) {
        l.onExternalOfferReportingDetailsResponse(result(BillingResponseCode.FEATURE_NOT_SUPPORTED), null);
    }

    @Override
    public void getBillingConfigAsync(GetBillingConfigParams params, BillingConfigResponseListener l) {
        // The country comes from the device's SIM, network or locale. Play's billing config gives
        // the country of the user's Play account.
        String country = country();
        try {
            if (country == null) throw new IllegalStateException("no country");
            l.onBillingConfigResponse(result(BillingResponseCode.OK), new BillingConfig(new JSONObject().put("countryCode", country).toString()));
        } catch (Exception e) {
            l.onBillingConfigResponse(result(BillingResponseCode.ERROR), null);
        }
    }

    @Override
    public void isAlternativeBillingOnlyAvailableAsync(AlternativeBillingOnlyAvailabilityListener l) {
        l.onAlternativeBillingOnlyAvailabilityResponse(result(BillingResponseCode.FEATURE_NOT_SUPPORTED));
    }

    @Override
    public void isExternalOfferAvailableAsync(ExternalOfferAvailabilityListener l) {
        l.onExternalOfferAvailabilityResponse(result(BillingResponseCode.FEATURE_NOT_SUPPORTED));
    }

    @Override
    public void queryPurchaseHistoryAsync(QueryPurchaseHistoryParams params, PurchaseHistoryResponseListener l) {
        l.onPurchaseHistoryResponse(result(BillingResponseCode.OK), held(params.zza(), PurchaseHistoryRecord::new));
    }

    @Override
    public void queryPurchaseHistoryAsync(String productType, PurchaseHistoryResponseListener l) {
        l.onPurchaseHistoryResponse(result(BillingResponseCode.OK), held(productType, PurchaseHistoryRecord::new));
    }

    @Override
    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener l) {
        // This answers FEATURE_NOT_SUPPORTED for every request. The Play client still serves
        // SkuDetails through this deprecated call.
        l.onSkuDetailsResponse(result(BillingResponseCode.FEATURE_NOT_SUPPORTED), null);
    }
}
