/*
 * Checks the revenue dispatch paths of the stats SDK: ad impressions, ad views, custom revenue and
 * attribution data. Each dispatch is expected to end up both as a stored event with JSON optional
 * params and as an analytics name seen by the listener. Setup mirrors BillingStatsTest: a reset
 * SDK, then context, prefs, a state past NOT_INITIALISED and a listener, in that order. Checks
 * poll with waitFor because the work runs asynchronously.
 */
package com.pelririx.android.stats

import com.pelririx.android.stats.StatsTestSupport.firebaseNames
import com.pelririx.android.stats.StatsTestSupport.freshSdk
import com.pelririx.android.stats.StatsTestSupport.listen
import com.pelririx.android.stats.StatsTestSupport.storedEvents
import com.pelririx.android.stats.StatsTestSupport.waitFor
import com.pelririx.android.stats.ads.AdFormat
import com.pelririx.android.stats.ads.GoogleAdImpressionProvider
import com.pelririx.android.stats.events.InternalEventKey
import com.pelririx.android.stats.exceptions.InitException
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stats.tasks.SdkState

@RunWith(RobolectricTestRunner::class)
class RevenueEventsTest {
    private val context = freshSdk()

    @Before
    fun started() {
        PelririxStats.appContext = context
        StatsUtils.prefs(context)
        PelririxStats.sdkState = SdkState.WAITING_FOR_CDO_ID
        listen()
    }

    @Test
    fun adImpressionsAreStoredAsImpressionsOrErrorsByTheirPrecision() {
        // 1_500_000 in micros is read back as value 1.5. The last argument is the precision: 3 is
        // stored as AD_IMPRESSION, while 0 on the next line is stored as AD_IMPRESSION_ERROR.
        PelririxStats.dispatchAdImpressionEvent(GoogleAdImpressionProvider(1_500_000, "USD", AdFormat.Banner, "unit", 3))
        PelririxStats.dispatchAdImpressionEvent(GoogleAdImpressionProvider(1_500_000, "USD", AdFormat.Banner, "unit", 0))
        waitFor("impressions") { storedEvents(context).size == 2 }
        val byKey = storedEvents(context).associateBy { it.name }
        val params = JSONObject(byKey.getValue(InternalEventKey.AD_IMPRESSION).optionalParams!!)
        assertEquals(1.5, params.getDouble("value"), 0.0)
        // The Banner format is written in lowercase in the stored params.
        assertEquals("banner", params.getString("ad_format"))
        assertTrue(byKey.containsKey(InternalEventKey.AD_IMPRESSION_ERROR))
        waitFor("analytics") { firebaseNames().contains("av_ad_impression") }
    }

    @Test
    fun adViewsCountTowardsMilestones() {
        // With the counter already at 20, one more view must produce the milestone name ending in
        // 21.
        StatsUtils.prefs(context).setAdViewCount(20)
        PelririxStats.dispatchAdViewedEvent("unit")
        waitFor("view") { firebaseNames().contains("av_stats_ad_viewed_21") }
        assertEquals(InternalEventKey.AD_VIEWED, storedEvents(context).single().name)
    }

    @Test
    fun customRevenueIsValidatedThenStoredAndReported() {
        // Each of these three calls breaks one rule: a name with a space and capitals, the unknown
        // currency "QQQ", and a NaN amount. Each must throw before anything is stored, which is
        // why exactly one row exists later.
        assertThrows(IllegalArgumentException::class.java) { PelririxStats.dispatchCustomRevenueEvent("BAD NAME", 1.0, "USD") }
        assertThrows(IllegalArgumentException::class.java) { PelririxStats.dispatchCustomRevenueEvent("SALE", 1.0, "QQQ") }
        assertThrows(IllegalArgumentException::class.java) { PelririxStats.dispatchCustomRevenueEvent("SALE", Double.NaN, "EUR") }
        PelririxStats.dispatchCustomRevenueEvent("sale", 2.5, "EUR")
        waitFor("revenue") { firebaseNames().contains("sale") }
        val params = JSONObject(storedEvents(context).single().optionalParams!!)
        // The stream id is the event name "sale" in upper case, while the analytics event keeps
        // the lowercase name.
        assertEquals("SALE", params.getString("revenue_stream_id"))
        assertEquals("EUR", params.getString("currency"))
        val bundle = StatsTestSupport.firebaseEvents.first { it.first == "sale" }.second
        // The amount reaches the analytics bundle under av_revenue as a double.
        assertEquals(2.5, bundle.getDouble("av_revenue"), 0.0)
    }

    @Test
    fun attributionIsStoredWithItsProviderAndEventsNeedInitialise() {
        PelririxStats.dispatchAttributionData(context, PelririxStats.AttributionDataType.APP_OPEN, mutableMapOf("campaign" to "x"))
        waitFor("attribution") { storedEvents(context).isNotEmpty() }
        val params = JSONObject(storedEvents(context).single().optionalParams!!)
        // The APP_OPEN type decides the provider string stored with the attribution map.
        assertEquals("appsflyer_app_open", params.getString("av_stats_attribution_provider"))
        // Putting the state back to NOT_INITIALISED shows that dispatch needs an initialised SDK.
        PelririxStats.sdkState = SdkState.NOT_INITIALISED
        assertThrows(InitException::class.java) { PelririxStats.dispatchAdClickedEvent("unit") }
    }
}
