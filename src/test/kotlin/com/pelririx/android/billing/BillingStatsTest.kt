/*
 * Exercises the billing side of the stats SDK under Robolectric, checking that dispatched
 * purchases and subscriptions become stored events and analytics names, and that stored order ids
 * drive renewal and cancellation reports. Each test gets a reset SDK from freshSdk in the field
 * initialiser. started() then gives the SDK that context, builds its prefs and registers the
 * analytics listener before any dispatch. Storage and forwarding finish off the test thread, so
 * every check polls through waitFor rather than asserting right away.
 */
package com.pelririx.android.billing

import com.pelririx.android.stats.PelririxStats
import com.pelririx.android.stats.StatsTestSupport.firebaseNames
import com.pelririx.android.stats.StatsTestSupport.freshSdk
import com.pelririx.android.stats.StatsTestSupport.listen
import com.pelririx.android.stats.StatsTestSupport.storedEvents
import com.pelririx.android.stats.StatsTestSupport.waitFor
import com.pelririx.android.stats.StatsUtils
import com.pelririx.android.stats.billing.AndroidBillingClientProvider
import com.pelririx.android.stats.billing.BillingAction
import com.pelririx.android.stats.events.InternalEventKey
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import stats.tasks.SdkState

@RunWith(RobolectricTestRunner::class)
class BillingStatsTest {
    private val context = freshSdk()

    @Before
    fun started() {
        PelririxStats.appContext = context
        StatsUtils.prefs(context)
        // Moved past NOT_INITIALISED so the dispatch calls in the tests are not rejected with
        // InitException.
        PelririxStats.sdkState = SdkState.WAITING_FOR_CDO_ID
        listen()
    }

    @Test
    fun subscriptionsAreStoredAsRevenueOrErrors() {
        PelririxStats.dispatchBillingEvent(AndroidBillingClientProvider("gold", "GPA.1", 4_990_000, "EUR", "DK", BillingAction.Subscription))
        // Same product, but the currency is "EURO" rather than a three-letter code, so this one is
        // expected back as AD_PURCHASE_ERROR, not as a purchase.
        PelririxStats.dispatchBillingEvent(AndroidBillingClientProvider("gold", "GPA.2", 4_990_000, "EURO", "DK", BillingAction.Purchase))
        waitFor("billing events") { storedEvents(context).size == 2 }
        // Compared as sets because the order of the two stored rows is not fixed.
        assertEquals(setOf(InternalEventKey.AD_SUBSCRIPTION, InternalEventKey.AD_PURCHASE_ERROR), storedEvents(context).map { it.name }.toSet())
        waitFor("analytics") { firebaseNames().contains("av_in_app_subscription") }
    }

    @Test
    fun renewalsAndCancellationsAreToldFromTheStoresOrderIds() {
        // The test expects the part before ".." to be the stored key: "GPA.7..3" is later read
        // back as "GPA.7".
        StatsUtils.processSubEvent(context, "GPA.7..3")
        waitFor("sub stored") { runBlocking { StatsUtils.getSubEvent(context, "GPA.7") } != null }
        StatsUtils.processSubEvent(context, "GPA.7..4")
        // The second id for the same order carries 4 and the reported renewal is number 5, so the
        // count is one above the trailing number.
        waitFor("renewal") { firebaseNames().contains("av_stats_subscription_renewed_5") }
        StatsUtils.insertIapEventFromOrderId(context, "A")
        StatsUtils.insertIapEventFromOrderId(context, "B")
        waitFor("iaps") { runBlocking { StatsUtils.getAllIapEvents(context) }.size == 2 }
        // "A" is still listed as a purchase and "GPA.7" as a subscription. "B" is missing from the
        // list, so only "B" is expected to be reported cancelled and removed, which the next two
        // assertions check.
        StatsUtils.processCanceledPurchases(context, mutableListOf("A"), mutableListOf("GPA.7"))
        waitFor("cancel") { firebaseNames().contains("av_stats_iap_purchase_cancelled") }
        assertEquals(listOf("A"), runBlocking { StatsUtils.getAllIapEvents(context) }.map { it.orderId })
        assertEquals(5, runBlocking { StatsUtils.getSubEvent(context, "GPA.7") }!!.renewCount)
    }
}
