/*
 * Validates caller input and hands analytics events to tracker and dispatcher tasks, each started
 * in its own new coroutine scope so the call returns at once. initialise must run first: it stores
 * the application context, stops in any process other than the main one, and then either starts
 * fetching a CDO client ID or sends init requests; most dispatch methods throw InitException while
 * sdkState is still NOT_INITIALISED. A second path forwards named events to a Firebase callback
 * supplied by the host app. Events sent before that callback exists are buffered and replayed
 * ahead of the next send. The onAdViewed, onAdClicked and onCustomRevenueOccurred helpers read
 * counts from StatsUtils and add milestone events when a count hits one of a few exact values.
 */
package com.pelririx.android.stats

import android.annotation.SuppressLint
import android.content.Context
import android.os.Build
import android.os.Bundle
import androidx.annotation.RequiresApi
import app.net.JsonBuilder
import com.pelririx.android.stats.ads.AdImpressionProvider
import com.pelririx.android.stats.ads.CustomImpressionProvider
import com.pelririx.android.stats.billing.BillingProvider
import com.pelririx.android.stats.events.InternalEventKey
import com.pelririx.android.stats.exceptions.AdUnitException
import com.pelririx.android.stats.exceptions.InitException
import com.pelririx.android.stats.firebase.FirebaseKey
import com.pelririx.android.stats.logging.StatsLogger
import com.pelririx.android.stats.logging.logd
import com.pelririx.android.stats.logging.loge
import com.pelririx.android.stats.StatsUtils.isThreeLetters
import com.pelririx.android.stats.StatsUtils.isValidCurrency
import com.pelririx.android.stats.StatsUtils.isValidForm
import com.pelririx.android.stats.StatsUtils.isWithin255CharLength
import stats.tasks.AdClickedTracker
import stats.tasks.trackAdImpression
import stats.tasks.AdViewedTracker
import tasks.BillingTracker
import tasks.CdoIdFetcher
import stats.tasks.sendCustomRevenue
import stats.tasks.CustomRevenueTracker
import tasks.EventDispatcher
import stats.tasks.PurchaseUpdateTracker
import stats.tasks.SdkState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.util.HashMap

/**
 * The object keeps a Context in a field that lives as long as the process; the annotation silences
 * the lint warning about that.
 */
@SuppressLint("StaticFieldLeak")
object PelririxStats {

    const val TAG: String = "PelririxStats"

    /**
     * Set by initialise and read by setApId, the on* counter helpers and the retention dispatch;
     * as a Kotlin lateinit, reading it before initialise throws
     * UninitializedPropertyAccessException.
     */
    lateinit var appContext: Context

    /**
     * Volatile so a state written inside the synchronized initialise is seen by dispatch calls on
     * other threads, which read it without locking. Those calls reject only NOT_INITIALISED, so
     * WAITING_FOR_CDO_ID already lets events through.
     */
    @Volatile
    @JvmField
    var sdkState = SdkState.NOT_INITIALISED

    /**
     * While this is null, sendFirebaseEvent buffers events instead of delivering them.
     */
    private var firebaseEventCallback: ((String, Bundle) -> Unit)? = null
    /**
     * Read, appended to and cleared only from within the synchronized sendFirebaseEvent.
     */
    private var earlyFirebaseEventsList: MutableList<Pair<String, Bundle?>> = mutableListOf()

    /**
     * Synchronized so two threads cannot both see NOT_INITIALISED and start the setup twice; later
     * calls do nothing beyond reassigning appContext.
     */
    @Synchronized
    fun initialise(context: Context?) {

        if (context == null) throw IllegalArgumentException("Context is null")

        // Assigned before the process check, so secondary processes also get a context even though
        // they never leave NOT_INITIALISED.
        appContext = context

        // Only the process whose name equals the application ID goes on; elsewhere the state stays
        // NOT_INITIALISED, so dispatch calls in that process throw InitException.
        if (StatsUtils.getProcessName() != StatsUtils.getApplicationId(context)) {
            logd { "Not main process, returning" }
            return
        }

        if (sdkState == SdkState.NOT_INITIALISED) {
            val statsPrefs = StatsUtils.prefs(context)
            // The CDO branch is taken when isCdoPResent is true and the stored flag is false or
            // missing, for example on a first launch with CDO present.
            val cdoId = StatsUtils.isCdoPResent(context) && !statsPrefs.sharedPreferences.getBoolean("is_cdo_clid_received", false)

            if (cdoId) {
                logd { "cdo installation detected and clientID is not retrieved yet" }

                // Set before the fetch is launched so dispatch calls made during the wait already
                // pass the state check.
                sdkState = SdkState.WAITING_FOR_CDO_ID

                // The fetch runs on the IO dispatcher in a new scope, so initialise returns
                // without waiting for it.
                CoroutineScope(Dispatchers.IO).launch {
                    CdoIdFetcher(context, statsPrefs)()
                }
            } else {
                logd { "init requested" }
                StatsUtils.initRequests(context)
                sdkState = SdkState.INITIALISED
            }
        }
    }

    @Throws(InitException::class)
    fun dispatchAdViewedEvent(adUnitId: String?) {

        // Only NOT_INITIALISED is rejected here; an empty ad unit is handled further down.
        if (sdkState == SdkState.NOT_INITIALISED) throw InitException("Please call initialise() before calling dispatchAdViewedEvent()")

        // A missing ad unit is only logged; the event is still dispatched.
        if (adUnitId.isNullOrEmpty()) {
            try {
                throw AdUnitException("Ad unit string cannot be null or empty")
            } catch (e: AdUnitException) {
                loge(e) { e.message ?: "dispatchAdViewedEvent: AdUnitException" }
            }
        }

        // A null or empty adUnitId still goes into the params map unchanged.
        val adViewedEvent = StatsUtils.makeEvent(InternalEventKey.AD_VIEWED, mapOf("adunit" to adUnitId))

        // Each call launches its own coroutine, so the order in which two quickly repeated events
        // reach their trackers is not fixed.
        CoroutineScope(Dispatchers.Default).launch {
            AdViewedTracker(adViewedEvent)()
        }
    }

    @Throws(InitException::class)
    fun dispatchAdClickedEvent(adUnitId: String?) {

        if (sdkState == SdkState.NOT_INITIALISED) throw InitException("Please call initialise() before calling dispatchAdClickedEvent()")

        // A missing ad unit is only logged; the event is still dispatched.
        if (adUnitId.isNullOrEmpty()) {
            try {
                throw AdUnitException("Ad unit string cannot be null or empty")
            } catch (e: AdUnitException) {
                loge(e) { e.message ?: "dispatchAdViewedEvent: AdUnitException" }
            }
        }

        val adClickedEvent = StatsUtils.makeEvent(InternalEventKey.AD_CLICKED, mapOf("adunit" to adUnitId))

        CoroutineScope(Dispatchers.Default).launch {
            AdClickedTracker(adClickedEvent)()
        }
    }

    /**
     * Unlike the viewed and clicked calls, this has no initialisation check; only a null provider
     * is rejected.
     */
    fun dispatchAdImpressionEvent(adImpressionProvider: AdImpressionProvider?) {

        if (adImpressionProvider == null) throw IllegalArgumentException("Ad Impression Provider is null")

        CoroutineScope(Dispatchers.Default).launch {
            trackAdImpression(adImpressionProvider)
        }
    }

    /**
     *  Overload that builds a [CustomImpressionProvider] from a value and a currency.
     */

    fun dispatchAdImpressionEvent(value: Double?, currency: String?) {

        if (value == null) throw IllegalArgumentException("Value argument is null")
        if (currency == null) throw IllegalArgumentException("Currency argument is null")

        val adImpressionProvider = CustomImpressionProvider(value, currency)
        dispatchAdImpressionEvent(adImpressionProvider)
    }

    /**
     *  Overload that builds a [CustomImpressionProvider] from a value, a currency and an ad platform.
     */

    fun dispatchAdImpressionEvent(value: Double?, currency: String?, adPlatform: String? = "") {

        if (value == null) throw IllegalArgumentException("Value argument is null")
        if (currency == null) throw IllegalArgumentException("Currency argument is null")

        // Kotlin resolves a two-argument call to the overload above, which needs no defaults, so
        // this one runs only when adPlatform is passed. A null platform becomes an empty string.
        val adImpressionProvider = CustomImpressionProvider(value, currency, adPlatform = adPlatform ?: "")
        dispatchAdImpressionEvent(adImpressionProvider)
    }

    fun dispatchBillingEvent(billingProvider: BillingProvider?) {

        // No sdkState check; a null provider is the only input rejected before the tracker runs.
        if (billingProvider == null) throw IllegalArgumentException("Billing Provider is null")

        CoroutineScope(Dispatchers.Default).launch {
            BillingTracker(billingProvider)()
        }
    }

    /**
     *  Dispatches a custom revenue event that carries no value.
     */

    @Throws(Exception::class)
    fun dispatchCustomRevenueEvent(eventName: String?) {

        // The state is checked before the name, so an uninitialised call with a null name reports
        // InitException.
        if (sdkState == SdkState.NOT_INITIALISED) throw InitException("Please call initialise() before calling dispatchEvent()")
        if (eventName == null) throw IllegalArgumentException("EventName is null")

        // The name is validated as given. The event is built from the uppercased name, while the
        // tracker receives the original string.
        if (!eventName.isValidForm()) throw IllegalArgumentException("Event name should contain only uppercase letters (A-Z), digits (0-9), and underscores (_)")
        if (!eventName.isWithin255CharLength()) throw IllegalArgumentException("Event name should not be longer then 256 chars")

        val customRevenueEvent = StatsUtils.makeCustomRevenueEvent(eventName.uppercase())

        CoroutineScope(Dispatchers.Default).launch {
            CustomRevenueTracker(customRevenueEvent, eventName)()
        }
    }

    @Throws(Exception::class)
    fun dispatchCustomRevenueEvent(eventName: String?, eventValue: Double?, eventCurrency: String?) {

        if (sdkState == SdkState.NOT_INITIALISED) throw InitException("Please call initialise() before calling dispatchEvent()")

        // isNullOrBlank smart-casts eventName to a non-null String for the checks that follow.
        // Unlike the one-argument overload, a blank name is also rejected.
        if (eventName.isNullOrBlank() ) throw IllegalArgumentException("Event name should not be null or blank")
        if (!eventName.isValidForm()) throw IllegalArgumentException("Event name should contain only uppercase letters (A-Z), digits (0-9), and underscores (_)")
        if (!eventName.isWithin255CharLength()) throw IllegalArgumentException("Event name should not be longer then 256 chars")

        // Currency checks run in order: not blank, three letters, then a known currency.
        if (eventCurrency.isNullOrBlank()) throw IllegalArgumentException("Event currency should is null or blank")
        if (!eventCurrency.isThreeLetters()) throw IllegalArgumentException("Event currency should be 3 letters!")
        if (!eventCurrency.isValidCurrency()) throw IllegalArgumentException("Unknown currency, please use a valid currency!")

        // Only null and NaN are rejected, so zero, negative and infinite values pass.
        if (eventValue == null || eventValue.isNaN()) throw IllegalArgumentException("Event value is null or not a number")

        // Name and currency are uppercased for the event but passed unchanged to
        // sendCustomRevenue. If the validators accept "eur", the event carries "EUR" while the
        // task gets "eur".
        val customRevenueEvent = StatsUtils.makeCustomRevenueEvent(
            eventName.uppercase(),
            eventValue,
            eventCurrency.uppercase()
        )

        CoroutineScope(Dispatchers.Default).launch {
            sendCustomRevenue(
                customRevenueEvent,
                eventName,
                eventValue,
                eventCurrency
            )
        }
    }

    fun dispatchEvent(
        context: Context?,
        eventName: InternalEventKey?,
        optionalParams: Map<String, Any?>? = null,
        shouldDispatchImmediately: Boolean? = true
    ) {

        if (context == null) throw IllegalArgumentException("Context is null")
        if (eventName == null) throw IllegalArgumentException("EventName is null")
        // Null arguments are checked before state, so they report IllegalArgumentException even
        // before initialise.
        if (sdkState == SdkState.NOT_INITIALISED) throw InitException("Please call initialise() before calling dispatchEvent()")

        val av_event = StatsUtils.makeEvent(eventName, optionalParams)

        CoroutineScope(Dispatchers.Default).launch {
            // A null shouldDispatchImmediately is passed through as is rather than replaced by the
            // default.
            EventDispatcher(context, av_event, shouldDispatchImmediately)()
        }
    }

    fun setAcId(context: Context, acid: String?) {
        // Uses the passed context, so unlike setApId it works before initialise.
        StatsUtils.prefs(context).setAcId(acid)
    }

    fun setApId(apid: String?) {
        // This uses the stored application context, which is unset until initialise has been
        // called.
        StatsUtils.prefs(appContext).setApId(apid)
    }

    fun isDebug(): Boolean {
        return StatsLogger.isDebugEnabled()
    }

    @RequiresApi(Build.VERSION_CODES.O)
    fun enableDebugFileWriting(context: Context?, isFileWritingEnabled: Boolean?) {
        // A null context makes this a no-op, and a null flag counts as true.
        if (context != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            StatsUtils.enableFileWriting(
                context,
                isFileWritingEnabled ?: true
            )
        }
    }

    fun listenToFirebaseEvents(firebaseEventCallback: ((String, Bundle) -> Unit)?) {

        if (firebaseEventCallback == null) throw IllegalArgumentException("Firebase Event Callback is null")

        // Registering the callback triggers the retention events. The first of them flushes any
        // buffered events ahead of itself; if there are none, the buffer waits for the next send.
        this.firebaseEventCallback = firebaseEventCallback
        dispatchRetentionEventsIfNeeded()
    }

    /**
     * The callback is invoked while this lock is held, on the caller's thread, so buffering and
     * flushing cannot interleave.
     */
    @Synchronized
    fun sendFirebaseEvent(eventName: String?, bundle: Bundle? = Bundle()) {
        // A null bundle is replaced here, so neither the callback nor the buffer ever receives a
        // null bundle.
        val itemBundle = bundle ?: Bundle()

        if (eventName != null) {
            if (firebaseEventCallback != null) {
                // Flushing first keeps the send order: with A and B buffered and C sent after
                // registration, the callback sees A, B, C.
                processEarlyFirebaseEvents()
                firebaseEventCallback?.invoke(eventName, itemBundle)
                if (itemBundle.isEmpty) logd { "firebase event: $eventName" }
                else logd { "firebase event: $eventName with bundle: $itemBundle" }
            } else {
                // Nothing here bounds this list; it grows until a callback is registered and the
                // next send flushes it.
                earlyFirebaseEventsList.add(eventName to itemBundle)
            }
        } else throw IllegalArgumentException("Event Name is null")
    }

    private fun processEarlyFirebaseEvents() {

        if (earlyFirebaseEventsList.isEmpty()) return

        earlyFirebaseEventsList.forEach {
            val itemBundle = it.second ?: Bundle()

            firebaseEventCallback?.invoke(it.first, itemBundle)
            if (itemBundle.isEmpty) logd { "firebase event (early): ${it.first}" }
            else logd { "firebase event (early): ${it.first} with bundle: $itemBundle" }
        }

        // Cleared only after every entry was delivered; if the callback throws partway, all
        // entries stay in the list.
        earlyFirebaseEventsList.clear()
    }

    fun onAdViewed() {

        // Milestones match exact counts only. A count of 21 sends AdViewed, then AdViewed21, while
        // 22 sends just AdViewed.
        val adViews = StatsUtils.onAdViewed(appContext)
        val events = mutableListOf<FirebaseKey>(FirebaseKey.AdViewed)

        if (adViews == 21L) events.add(FirebaseKey.AdViewed21)
        else if (adViews == 50L) events.add(FirebaseKey.AdViewed50)
        else if (adViews == 200L) events.add(FirebaseKey.AdViewed200)

        events.forEach {
            sendFirebaseEvent(it.key)
        }
    }

    fun onAdClicked() {

        // Same exact-match pattern as onAdViewed, with milestones at 5, 10, 25 and 50 clicks.
        val adClicks = StatsUtils.onAdClicked(appContext)
        val events = mutableListOf<FirebaseKey>(FirebaseKey.AdClicked)

        if (adClicks == 5L) events.add(FirebaseKey.AdClicked5)
        else if (adClicks == 10L) events.add(FirebaseKey.AdClicked10)
        else if (adClicks == 25L) events.add(FirebaseKey.AdClicked25)
        else if (adClicks == 50L) events.add(FirebaseKey.AdClicked50)

        events.forEach {
            sendFirebaseEvent(it.key)
        }
    }

    fun onCustomRevenueOccurred(eventName: String, eventValue: Double? = 0.0, eventCurrency: String? = "") {

        // Milestones at 5, 10, 20 and 50 are sent before the named event itself.
        val customRevenues = StatsUtils.onCustomRevenueOccurred(appContext)
        val events = mutableListOf<FirebaseKey>(FirebaseKey.CustomRevenueOccurred)

        if (customRevenues == 5L) events.add(FirebaseKey.CustomRevenueOccurred5)
        else if (customRevenues == 10L) events.add(FirebaseKey.CustomRevenueOccurred10)
        else if (customRevenues == 20L) events.add(FirebaseKey.CustomRevenueOccurred20)
        else if (customRevenues == 50L) events.add(FirebaseKey.CustomRevenueOccurred50)

        events.forEach {
            sendFirebaseEvent(it.key)
        }

        // The revenue bundle is built only for a non-null, non-zero value with a non-empty
        // currency. The defaults (0.0, "") send the name with an empty bundle, while a negative
        // value still gets the bundle.
        if (eventValue != null
            && eventValue != 0.0
            && !eventCurrency.isNullOrEmpty()
        ) {
            val customRevenueBundle = Bundle()

            // Value and currency are written twice, under the plain keys and under the av_
            // prefixed keys.
            customRevenueBundle.putDouble("value", eventValue)
            customRevenueBundle.putString("currency", eventCurrency)
            customRevenueBundle.putDouble("av_revenue", eventValue)
            customRevenueBundle.putString("av_currency", eventCurrency)

            sendFirebaseEvent(eventName, customRevenueBundle)
        } else {
            sendFirebaseEvent(eventName)
        }
    }

    private fun dispatchRetentionEventsIfNeeded() {
        // Called only from listenToFirebaseEvents, after the callback is set, so these events are
        // delivered rather than buffered.
        StatsUtils.getRelevantRetentionEvents(appContext).forEach {
            sendFirebaseEvent(it.key)
        }
    }

    fun dispatchAttributionData(context: Context?, type: AttributionDataType?, dataMap: MutableMap<String, Any?>?) {
        // There is no sdkState check here; only null arguments are rejected.
        if (context == null) throw IllegalArgumentException("Context is null")
        if (type == null) throw IllegalArgumentException("Attribution type is null")
        if (dataMap == null) throw IllegalArgumentException("Attribution data map is null")

        val map = HashMap<String, Any?>()
        // The when covers every enum constant without an else branch, so adding a constant will
        // not compile until it is mapped here.
        val attrType = when (type) {
            AttributionDataType.DEFERRED_DEEP_LINK -> "appsflyer_deferred_deep_linking"
            AttributionDataType.APP_OPEN -> "appsflyer_app_open"
        }
        map["av_stats_attribution_provider"] = attrType
        map["av_stats_attribution_data"] = StatsUtils.removeNullKeyEntriesFromMap(dataMap)

        val event = StatsUtils.makeEvent(InternalEventKey.AV_STATS_CONVERSION, map)

        CoroutineScope(Dispatchers.Default).launch {
            EventInsertSuspendLambda(context, event)()
        }
    }

    @Throws(InitException::class, JSONException::class)
    fun reportPurchase(originalJson: String?) {
        if (sdkState == SdkState.NOT_INITIALISED) throw InitException("Please call initialise() before calling dispatchAdClickedEvent()")
        if (originalJson.isNullOrBlank()) throw IllegalArgumentException("The originalJson should not be null or blank")

        // Malformed JSON throws JSONException here, on the caller's thread, before any coroutine
        // starts.
        val jsonObject = JSONObject(originalJson)
        val av_event = JsonBuilder {
            it.put("purchase", jsonObject)
            // The forEach runs over an empty list, so "details" is always an empty JSON array.
            it.put("details", JSONArray().apply { emptyList<Any>().forEach { put(it) } })
        }

        CoroutineScope(Dispatchers.Default).launch {
            PurchaseUpdateTracker(av_event)()
        }
    }

    enum class AttributionDataType {
        DEFERRED_DEEP_LINK, APP_OPEN
    }
}
