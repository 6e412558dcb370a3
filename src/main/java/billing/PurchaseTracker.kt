/*
 * Turns Play Billing purchase data into stats events. One shared instance acts as the purchase
 * listener for a single billing client kept in the companion. connect either builds or rebuilds
 * that client, or, when the client is usable, fetches the billing country and runs the periodic
 * purchase fetch. Every purchase takes the same path, whether it is a live update, a history
 * record or a current purchase: parse its JSON, look up its product details by id, wrap both in a
 * payload and dispatch it with the stored country code. The periodic fetch queries subscriptions
 * first and moves on to in-app items from the callbacks, using two in-progress flags shared across
 * calls.
 */
package billing

import android.content.Context

import androidx.security.crypto.EncryptedSharedPreferences
import androidx.security.crypto.MasterKey

import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingConfig
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.GetBillingConfigParams
import com.android.billingclient.api.LocalStoreBillingClient
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.PurchaseHistoryRecord
import com.android.billingclient.api.PurchasesUpdatedListener
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchaseHistoryParams
import com.android.billingclient.api.QueryPurchasesParams
import com.pelririx.android.stats.PelririxStats
import com.pelririx.android.stats.StatsUtils
import com.pelririx.android.stats.billing.BillingAction
import com.pelririx.android.stats.events.InternalEventKey
import com.pelririx.android.stats.logging.logd
import com.pelririx.android.stats.logging.loge

import billing3.BillingPrefs
import billing2.BillingEventDispatcher
import core.BillingStateHolder
import app.net.JsonBuilder

import java.util.ArrayList

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import org.json.JSONArray
import org.json.JSONObject

import kotlin.Pair

/**
 * Listener half of the tracker. The companion's single instance is the one initBillingClient hands
 * to the billing client, so purchase updates reach that instance and its reportPurchases flag.
 */
internal class PurchaseTracker : PurchasesUpdatedListener {

    /**
     * Live purchase updates are ignored until some connect call has asked for them. After that,
     * only an OK result with a non-null list is processed, one purchase at a time. Any other
     * response code ends after the log line.
     */
    override fun onPurchasesUpdated(billingResult: BillingResult, purchases: MutableList<Purchase>?) {
        logd { onPurchasesUpdatedMessage() }
        if (!reportPurchases) return
        if (billingResult.responseCode == BillingClient.BillingResponseCode.OK && purchases != null) {
            for (purchase in purchases) {
                processPurchase(purchase)
            }
        }
    }

    /**
     * connect sets this to true and this class never clears it, so once any caller asks for
     * purchase updates they stay on. It is volatile so that a write from connect is seen by the
     * listener callback, whatever thread that callback runs on.
     */
    @Volatile
    private var reportPurchases = false

    /**
     * Puts a new client into billingClient and starts connecting it, and the connection listener
     * receives the result. connect calls this for the first build and again whenever the old
     * client is disconnected, closed or in an unrecognized state.
     */
    fun initBillingClient(context: Context) {
        // Play Billing's build() needs a listener; purchase updates are reported only once a
        // connect has asked for them (see connect), also when an earlier connect built the client.
        billingClient = LocalStoreBillingClient.create(context, this) {
            BillingClient.newBuilder(context).enablePendingPurchases().setListener(this).build()
        }
        billingClient?.startConnection(BillingConnectionListener(true))
    }


    /**
     * Holds the state shared by every call: the single listener instance, the one billing client,
     * the prefs and the two in-progress flags.
     */
    companion object {

        /**
         * Set only on the first connect, when no client exists yet. Most methods here read it, so
         * they throw UninitializedPropertyAccessException if they run before that first connect.
         */
        private lateinit var billingPrefs: BillingPrefs
        private fun onPurchasesUpdatedMessage() = "onPurchasesUpdated"
        private val instance = PurchaseTracker()
        /**
         * Null until the first connect and replaced on each rebuild. Queries go through a safe
         * call, so with no client they send nothing and their callbacks never run.
         */
        internal var billingClient: BillingClient? = null


        /**
         * Brings the billing client to a usable state, or does the work of a connected client if
         * it already is one. Example: a first call with no client only builds prefs and starts
         * connecting. A later call while isReady fetches the country code and, if due, the
         * purchases. A call while CONNECTING only logs and leaves the pending connection to
         * finish.
         */
        fun connect(context: Context, alsoReportPurchases: Boolean) {
            // A request for purchase updates holds for the client built now or earlier.
            if (alsoReportPurchases) instance.reportPurchases = true
            if (billingClient == null) {
                billingPrefs = BillingPrefs(context)
                instance.initBillingClient(context)
            } else if (billingClient!!.isReady) {
                fetchBillingConfig(billingClient)
                fetchPurchasesIfDue()
            } else {
                when (billingClient!!.connectionState) {
                    // The disconnected, closed and unrecognized states all build a fresh client
                    // instead of reconnecting the existing one.
                    BillingClient.ConnectionState.DISCONNECTED -> {
                        logd { disconnectedMessage() }
                        instance.initBillingClient(context)
                    }

                    BillingClient.ConnectionState.CONNECTING -> {
                        logd { connectingMessage() }
                    }

                    BillingClient.ConnectionState.CONNECTED -> {
                        fetchBillingConfig(billingClient)
                        fetchPurchasesIfDue()
                    }

                    BillingClient.ConnectionState.CLOSED -> {
                        logd { clientClosedMessage() }
                        instance.initBillingClient(context)
                    }

                    else -> {
                        logd { unknownStateMessage() }
                        instance.initBillingClient(context)
                    }
                }
            }
        }

        private fun disconnectedMessage() = "initBillingClient: disconnected from client"

        private fun connectingMessage() = "initBillingClient: connecting to client"

        private fun clientClosedMessage() = "initBillingClient: client closed"

        private fun unknownStateMessage() = "initBillingClient: unknown state"

        /**
         * Asks the given client for its billing config, and the answer arrives later in
         * onBillingConfig. A null client means no request and no callback.
         */
        internal fun fetchBillingConfig(billingClient: BillingClient?) {
            billingClient?.getBillingConfigAsync(
                GetBillingConfigParams.newBuilder().build()
            ) { billingResult: BillingResult?, billingConfig: BillingConfig? ->
                onBillingConfig(
                    billingResult,
                    billingConfig
                )
            }
        }

        /**
         * Only an OK result that carries a config updates the stored country code. On failure,
         * whatever code was stored before stays, and events keep sending it.
         */
        private fun onBillingConfig(billingResult: BillingResult?, billingConfig: BillingConfig?) {
            if (billingResult?.responseCode == BillingClient.BillingResponseCode.OK && billingConfig != null) {
                billingPrefs.setBillingCountryCode(billingConfig.countryCode)
            }
        }

        /**
         * Handles one live purchase update. The product id from the purchase JSON is first looked
         * up as a subscription. An empty result means it is not one, so the lookup is repeated as
         * an in-app product. A null group, from a failed query or a blank id, ends handling with
         * no event. Each branch sends a stats event and a BillingEventDispatcher event tagged
         * Subscription or Purchase, then passes the order id to StatsUtils.
         */
        private fun processPurchase(purchase: Purchase) {
            try {
                val eventKey = InternalEventKey.PURCHASE_UPDATE
                // getString throws JSONException when productId is missing. The catch below logs
                // it, and the purchase is dropped.
                val purchaseJson = JSONObject(purchase.originalJson)
                val currentProductId = purchaseJson.getString("productId")
                fetchProductsItems(
                    currentProductId,
                    BillingClient.ProductType.SUBS
                ) { productDetailsGroup, productDetails ->
                    if (productDetailsGroup != null) {
                        if (productDetailsGroup.isEmpty()) {
                            // Not a subscription, retry as an in-app product
                            fetchProductsItems(
                                currentProductId,
                                BillingClient.ProductType.INAPP
                            ) { productDetailsGroup, productDetails ->
                                if (productDetailsGroup != null) {
                                    // With two or more details the payload holds a JSONArray. With
                                    // exactly one it holds that JSONObject itself.
                                    val details = if (productDetailsGroup.size > 1)
                                        JSONArray(productDetailsGroup.distinct())
                                    else
                                        productDetailsGroup.distinct().first()
                                    val data =
                                        fillUpdatePayload(purchaseJson, details)
                                    // The events are sent only while the prefs still hold a
                                    // context. With none, the lookup runs but nothing is
                                    // dispatched or stored.
                                    billingPrefs.contextRef.get()?.let { context ->
                                        logd { inAppPurchasedMessage() }
                                        PelririxStats.dispatchEvent(
                                            context,
                                            eventKey,
                                            mapOf(
                                                "billing-sdk" to StatsUtils.BILLING_SDK_VERSION,
                                                "gp-country" to billingPrefs.getBillingCountryCode(),
                                                "purchase-update" to data
                                            )
                                        )
                                        // A null orderId is passed as an empty string.
                                        BillingEventDispatcher(
                                            productDetails,
                                            purchase.orderId ?: "",
                                            billingPrefs.getBillingCountryCode(),
                                            BillingAction.Purchase
                                        ).dispatchEvent()
                                        StatsUtils.insertIapEventFromOrderId(
                                            context,
                                            purchase.orderId
                                        )
                                    }
                                }

                            }

                            // This leaves only the current callback. The in-app lookup above has
                            // taken over, so the subscription code below must not run for this
                            // purchase.
                            return@fetchProductsItems
                        }
                        // The group is non-empty here, because the empty case returned above, so
                        // first() always has an element.
                        val details = if (productDetailsGroup.size > 1)
                            JSONArray(productDetailsGroup.distinct())
                        else
                            productDetailsGroup.distinct().first()
                        val data = fillUpdatePayload(purchaseJson, details)
                        billingPrefs.contextRef.get()?.let { context ->
                            logd { subPurchasedMessage() }
                            PelririxStats.dispatchEvent(
                                context,
                                eventKey,
                                mapOf(
                                    "billing-sdk" to StatsUtils.BILLING_SDK_VERSION,
                                    "gp-country" to billingPrefs.getBillingCountryCode(),
                                    "purchase-update" to data
                                )
                            )
                            BillingEventDispatcher(
                                productDetails,
                                purchase.orderId ?: "",
                                billingPrefs.getBillingCountryCode(),
                                BillingAction.Subscription
                            ).dispatchEvent()
                            // A null or blank order id gets no sub event. The insert runs on an IO
                            // coroutine, so this callback does not wait for it.
                            if (!purchase.orderId.isNullOrBlank()) {
                                val makeSubEventFromOrderId =
                                    StatsUtils.makeSubEventFromOrderId(purchase.orderId!!)
                                CoroutineScope(Dispatchers.IO).launch {
                                    StatsUtils.insertSubEvent(
                                        context,
                                        makeSubEventFromOrderId
                                    )
                                }
                            }
                        }
                    }
                }
            } catch (e: Exception) {
                // An exception thrown while parsing the JSON or issuing the query is logged and
                // swallowed, so one bad purchase does not stop the loop in onPurchasesUpdated.
                loge(e) { purchaseErrorMessage(e) }
            }
        }

        private fun purchaseErrorMessage(e: Exception) =
            e.message ?: "onPurchasesUpdated: exception"

        /**
         * Turns a product-details answer into the pair handed to the caller. The first part is
         * every returned product whose parsed JSON has the wanted id, with duplicates removed. The
         * second is the last ProductDetails whose productId matched. A non-OK result gives (null,
         * null). An OK result with no match gives an empty list, which processPurchase reads as
         * meaning the product is not of this type.
         */
        private fun onProductDetailsResponse(
            onResponse: (List<JSONObject>?, ProductDetails?) -> Unit,
            purchaseDetails: MutableList<JSONObject>,
            productDetailsResult: ProductDetails?,
            productId: String,
            billingResult: BillingResult,
            productDetailsList: MutableList<ProductDetails>?
        ) {
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                var matchedDetails = productDetailsResult
                for (productDetails in productDetailsList!!) {
                    logd { productListMessage(productDetailsList) }
                    // If several details carry the wanted id, the last one in the list wins.
                    if (productDetails.productId == productId) matchedDetails =
                        productDetails
                    try {
                        // The raw product JSON is only exposed through toString()
                        val json =
                            productDetails.toString().substringAfter("', parsedJson=")
                                .substringBefore(", productId='").replace("\u00a0", "")
                        // The cuts above keep the text between the two markers. Example: from
                        // ...', parsedJson={"productId":"p1"}, productId='p1'... they leave
                        // {"productId":"p1"}. If a marker is missing, substringAfter or
                        // substringBefore keeps the whole text. A parse failure is then logged for
                        // that item only, and the loop goes on.
                        val details = JSONObject(json)
                        // Products returned for another id are parsed but not added.
                        if (details.getString("productId") == productId) purchaseDetails.add(details)
                    } catch (e: Exception) {
                        loge(e) { productDetailsErrorMessage(e) }
                    }
                }
                onResponse(purchaseDetails.distinct(), matchedDetails)
            } else {
                onResponse(null, null)
            }
        }

        private fun productListMessage(productDetailsList: MutableList<ProductDetails>?) =
            "fetchProductsItems: listOfProductDetails $productDetailsList"

        private fun productDetailsErrorMessage(e: Exception) =
            e.message ?: "fetchProductDetails: exception"

        private fun skipFetchMessage() =
            "Currently not time to fetch current & historic purchases, skipping"

        private fun subPurchasedMessage() = "onPurchasesUpdated: sub purchased"

        private fun inAppPurchasedMessage() = "onPurchasesUpdated: in app purchase"

        /**
         * Payload for a live update. The SDK version travels in the event map instead, so this
         * builder does not put it, unlike the other two.
         */
        private fun fillUpdatePayload(
            purchaseJson: JSONObject,
            details: Any?
        ) = JsonBuilder {
            it.put("purchase", purchaseJson)
            it.put("details", details)
        }

        /**
         * The history and current payloads have the same keys. They differ only in which event
         * carries them.
         */
        private fun fillHistoryPayload(purchaseJson: JSONObject, details: Any?) = JsonBuilder {
            it.put("billing-sdk", StatsUtils.BILLING_SDK_VERSION)
            it.put("purchase", purchaseJson)
            it.put("details", details)
        }

        private fun fillCurrentPayload(purchaseJson: JSONObject, details: Any?) = JsonBuilder {
            it.put("billing-sdk", StatsUtils.BILLING_SDK_VERSION)
            it.put("purchase", purchaseJson)
            it.put("details", details)
        }

        /**
         * Runs the purchase fetch at most once per poll interval, counted in whole hours. Hours
         * since the last fetch come from integer division. So 7 h 59 min counts as 7 and is
         * skipped under the default interval of 8, while 8 h 0 min fetches. With no stored time,
         * the default -1 makes the gap the whole time since the epoch, far past an interval of 8.
         * The interval is read from encrypted prefs, or is 8 when no context is held.
         */
        internal fun fetchPurchasesIfDue() {
            if (
                (System.currentTimeMillis() - billingPrefs.prefs.getLong("last_fetched_purchases", -1L)) / 1000 / 60 / 60 >=
                (BillingStateHolder.instance.context.get()?.let { context ->
                    EncryptedSharedPreferences.create(
                        context,
                        "quick_stats",
                        MasterKey.Builder(context).setKeyScheme(MasterKey.KeyScheme.AES256_GCM).build(),
                        EncryptedSharedPreferences.PrefKeyEncryptionScheme.AES256_SIV,
                        EncryptedSharedPreferences.PrefValueEncryptionScheme.AES256_GCM
                    ).getInt("billig_poll_interval", 8).toLong()
                } ?: 8L)
            ) {
                // The time is saved before the queries start. A repeat call within the same
                // interval therefore skips, even if these queries fail or are still running.
                billingPrefs.saveLastFetchedPurchases(System.currentTimeMillis(), false)
                // Skipping needs both flags set. With only one of them still set, both SUBS
                // queries start again.
                if (historyInProgress && purchasesInProgress) {
                    logd { fetchingSkipMessage() }
                    return
                }
                // Both chains start with subscriptions, and each moves on to in-app items from its
                // own callback.
                queryPurchaseHistory(BillingClient.ProductType.SUBS)
                queryCurrentPurchases(BillingClient.ProductType.SUBS)
            } else
                logd { skipFetchMessage() }
        }

        private fun fetchingSkipMessage() = "Currently fetching purchase items, skipping"

        private val productTypes = listOf(BillingClient.ProductType.SUBS, BillingClient.ProductType.INAPP)
        private val inAppHistoryParams =
            QueryPurchaseHistoryParams.newBuilder().setProductType(BillingClient.ProductType.INAPP)
                .build()
        private val subsHistoryParams =
            QueryPurchaseHistoryParams.newBuilder().setProductType(BillingClient.ProductType.SUBS)
                .build()

        /**
         * Marks history as in progress, then asks for the history of the given type. The answer
         * goes to queryPurchaseHistoryAsync with the history event key.
         */
        private fun queryPurchaseHistory(productType: String) {
            historyInProgress = true
            val eventKey = InternalEventKey.PURCHASE_HISTORY
            val params = when (productType) {
                BillingClient.ProductType.SUBS -> {
                    subsHistoryParams
                }

                BillingClient.ProductType.INAPP -> {
                    inAppHistoryParams
                }

                else -> return
            }

            billingClient?.queryPurchaseHistoryAsync(params) { billingResult, purchasesHistoryList ->
                queryPurchaseHistoryAsync(productType, eventKey, billingResult, purchasesHistoryList)
            }
        }

        /**
         * Looks up product details for one id and type and passes the result to onItemsFetched. A
         * blank id or type calls back at once with (null, null) and sends no query.
         * processPurchase treats a null group as failure and an empty one as the wrong type. The
         * history and current paths send null details in both cases.
         */
        private fun fetchProductsItems(
            productId: String,
            productType: String,
            onItemsFetched: (List<JSONObject>?, ProductDetails?) -> Unit
        ) {
            if (productId.isBlank() || productType.isBlank()) {
                logd { blankProductMessage() }
                onItemsFetched(null, null)
                return
            }
            val purchaseDetails = mutableListOf<JSONObject>()
            // This is never assigned after this line, so the response handler starts its match
            // search from null.
            var productDetailsResult: ProductDetails? = null
            billingClient?.queryProductDetailsAsync(
                QueryProductDetailsParams.newBuilder()
                    .setProductList(
                        listOf(
                            QueryProductDetailsParams.Product.newBuilder()
                                .setProductId(productId)
                                .setProductType(productType)
                                .build()
                        )
                    )
                    .build()
            ) { billingResult, productDetailsList ->
                onProductDetailsResponse(
                    onItemsFetched,
                    purchaseDetails,
                    productDetailsResult,
                    productId,
                    billingResult,
                    productDetailsList
                )
            }
        }

        private fun blankProductMessage() = "fetchProductsItems product id or type is blank"

        private val inAppPurchasesParams =
            QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build()
        private val subsPurchasesParams =
            QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.SUBS).build()
        /**
         * True from the start of a current-purchases query until a details callback clears it.
         * fetchPurchasesIfDue reads it, and queryPurchasesAsync reads it when deciding
         * isShouldSend.
         */
        private var purchasesInProgress = false

        /**
         * Marks current purchases as in progress, then asks for the purchases of the given type.
         * The answer goes to queryPurchasesAsync with the current-purchase event key.
         */
        private fun queryCurrentPurchases(productType: String) {
            purchasesInProgress = true
            val eventKey = InternalEventKey.PURCHASE_CURRENT
            val params = when (productType) {
                BillingClient.ProductType.SUBS -> {
                    subsPurchasesParams
                }

                BillingClient.ProductType.INAPP -> {
                    inAppPurchasesParams
                }

                else -> return
            }

            billingClient?.queryPurchasesAsync(params) { billingResult, purchaseList ->
                queryPurchasesAsync(productType, eventKey, billingResult, purchaseList)
            }
        }

        /**
         * Set when a history query starts and cleared from the details callbacks in
         * queryPurchaseHistoryAsync. A failed result, an empty in-app history or a missing client
         * leaves it set until a later history callback clears it.
         */
        private var historyInProgress = false

        /**
         * Handles the answer to a current-purchases query. For in-app results, the order ids of
         * the returned purchases are first handed to processCanceledPurchases. An empty SUBS list
         * moves straight on to in-app. Otherwise each purchase's details are fetched, and a
         * purchase-current event is sent from the callback. A non-OK result does nothing beyond
         * the logs.
         */
        private fun queryPurchasesAsync(
            productType: String,
            eventKey: InternalEventKey,
            billingResult: BillingResult,
            purchaseList: MutableList<Purchase>?
        ) {
            logd { purchasesResultMessage(billingResult) }
            logd { activePurchasesMessage(purchaseList) }
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                if (productType == BillingClient.ProductType.INAPP) {
                    val context = billingPrefs.contextRef.get()
                    context?.let {
                        val inAppIds = ArrayList<String>()
                        val subIds = ArrayList<String>()
                        for (purchase in purchaseList!!) {
                            // Purchases without an order id are left out of the id lists.
                            val orderId = purchase.orderId ?: continue
                            if (productType == BillingClient.ProductType.INAPP) {
                                inAppIds.add(orderId)
                            } else if (productType == BillingClient.ProductType.SUBS) {
                                subIds.add(StatsUtils.makeSubEventFromOrderId(orderId).orderId)
                            }
                        }
                        val (cIds, sIds) = Pair(inAppIds, subIds)

                        StatsUtils.processCanceledPurchases(context, cIds, sIds)
                    }
                }
                // An empty SUBS list has no callback to chain from, so the in-app query starts
                // here. An empty in-app list sends nothing and leaves purchasesInProgress set.
                if (purchaseList!!.isEmpty() && productType == BillingClient.ProductType.SUBS) {
                    queryCurrentPurchases(BillingClient.ProductType.INAPP)
                    return
                }

                for (purchase in purchaseList) {
                    val purchaseJson = JSONObject(purchase.originalJson)
                    val currentProductId = purchaseJson.getString("productId")
                    fetchProductsItems(
                        currentProductId,
                        productType
                    ) { productDetailsGroup, productDetails ->
                        val details = when {
                            productDetailsGroup == null -> null
                            productDetailsGroup.size > 1 -> JSONArray(
                                productDetailsGroup.distinct()
                            )
                            productDetailsGroup.isNotEmpty() -> productDetailsGroup.distinct()
                                .first()
                            else -> null
                        }
                        val data = fillCurrentPayload(purchaseJson, details)
                        // lastIndexOf gives the purchase's position in the list, and only the
                        // final entry's callback chains to in-app. Example: with three
                        // subscriptions, the third one's callback starts the in-app query, and the
                        // other two clear purchasesInProgress.
                        val isLastCurrent =
                            purchaseList.lastIndexOf(purchase) == purchaseList.size - 1
                        if (productType == BillingClient.ProductType.SUBS && isLastCurrent) {
                            queryCurrentPurchases(BillingClient.ProductType.INAPP)
                        } else {
                            purchasesInProgress = false
                        }
                        // For an in-app purchase, the else branch above has just cleared
                        // purchasesInProgress, so the bracket is true. The flag is therefore true
                        // only for the final in-app item's event.
                        val isShouldSend =
                            productType == BillingClient.ProductType.INAPP && isLastCurrent && (!historyInProgress || !purchasesInProgress)
                        billingPrefs.contextRef.get()?.let { context ->
                            PelririxStats.dispatchEvent(
                                context,
                                eventKey,
                                mapOf(
                                    "purchase-current" to data,
                                    "gp-country" to billingPrefs.getBillingCountryCode()
                                ), isShouldSend
                            )
                            // Subscription order ids also go to processSubEvent. In-app ones were
                            // already handed over above.
                            if (productType == BillingClient.ProductType.SUBS)
                                StatsUtils.processSubEvent(context, purchase.orderId)
                        }
                    }
                }
            }
        }

        private fun activePurchasesMessage(purchaseList: MutableList<Purchase>?) =
            "queryPurchasesAsync, purchaseActive list = $purchaseList"

        private fun purchasesResultMessage(billingResult: BillingResult) =
            "queryPurchasesAsync, billingResult.responseCode = ${billingResult.responseCode}"

        /**
         * Handles a purchase-history answer. An empty SUBS list jumps to in-app history, and a
         * null list stops. Each record gets its details fetched and a record event sent. The
         * in-app query is started from the callback of the list's last record, not after counting
         * all the callbacks.
         */
        private fun queryPurchaseHistoryAsync(
            productType: String,
            eventKey: InternalEventKey,
            billingResult: BillingResult,
            purchasesHistoryList: MutableList<PurchaseHistoryRecord>?
        ) {
            logd { historyResultMessage(billingResult) }
            logd { historyRecordsMessage(purchasesHistoryList) }
            if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                // Only a non-null, empty SUBS list chains here. A null list returns below without
                // chaining.
                if (purchasesHistoryList != null && purchasesHistoryList.isEmpty() && productType == BillingClient.ProductType.SUBS) {
                    queryPurchaseHistory(BillingClient.ProductType.INAPP)
                    return
                }
                if (purchasesHistoryList == null) return
                for (purchaseRecord in purchasesHistoryList) {
                    val purchaseJson = JSONObject(purchaseRecord.originalJson)
                    val currentProductId = purchaseJson.getString("productId")
                    fetchProductsItems(
                        currentProductId,
                        productType
                    ) { productDetailsGroup, productDetails ->
                        val details = when {
                            productDetailsGroup == null -> null
                            productDetailsGroup.size > 1 -> JSONArray(
                                productDetailsGroup.distinct()
                            )
                            productDetailsGroup.isNotEmpty() -> productDetailsGroup.distinct()
                                .first()
                            else -> null
                        }
                        val data = fillHistoryPayload(purchaseJson, details)
                        val isHistoryLast =
                            purchasesHistoryList.lastIndexOf(purchaseRecord) == purchasesHistoryList.size - 1
                        // Only the final in-app record's event passes true. Unlike current
                        // purchases, history events do not check the in-progress flags.
                        val isShouldSend =
                            productType == BillingClient.ProductType.INAPP && isHistoryLast
                        billingPrefs.contextRef.get()?.let { context ->
                            PelririxStats.dispatchEvent(context, eventKey, mapOf(
                                "record" to data,
                                "gp-country" to billingPrefs.getBillingCountryCode()
                            ), isShouldSend)
                        }
                        // This is cleared even when the SUBS chain is about to start the in-app
                        // query, which sets it again straight after.
                        historyInProgress = false
                        if (productType == BillingClient.ProductType.SUBS && isHistoryLast) {
                            queryPurchaseHistory(BillingClient.ProductType.INAPP)
                        }
                    }
                }
            }
        }

        private fun historyRecordsMessage(purchasesHistoryList: MutableList<PurchaseHistoryRecord>?) = "queryPurchaseHistoryAsync, purchaseHistoryRecord list = $purchasesHistoryList"

        private fun historyResultMessage(billingResult: BillingResult) = "queryPurchaseHistoryAsync, billingResult.responseCode = ${billingResult.responseCode}"
    }
}
