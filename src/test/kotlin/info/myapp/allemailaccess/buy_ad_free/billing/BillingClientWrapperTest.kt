/*
 * Tests BillingClientWrapper against LocalStoreBillingClient, a local store switched on by an
 * application metadata flag, so no Play Billing service is involved. Each test builds a wrapper
 * and calls startBilling before it reads subscriptions or launches a flow. The purchase that
 * LocalStoreBillingClient holds decides two things: whether a flow answers FlowSuccess or
 * FlowCanceled, and whether premium data reads as ad-free or expired. setPurchase is called on the
 * class itself, so the held purchase outlives a single test. clearStore therefore resets it and
 * stops Koin after every test.
 */
package info.myapp.allemailaccess.buy_ad_free.billing

import android.app.Activity
import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.android.billingclient.api.LocalStoreBillingClient
import info.myapp.allemailaccess.buy_ad_free.billing.model.BillingResponse
import info.myapp.allemailaccess.buy_ad_free.billing.model.FlowCanceled
import info.myapp.allemailaccess.buy_ad_free.billing.model.FlowSuccess
import info.myapp.allemailaccess.buy_ad_free.billing.model.SubscriptionPeriod
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class BillingClientWrapperTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()
    private val activity = Robolectric.buildActivity(Activity::class.java).setup().get()
    /**
     * Metadata key that turns the local store on; when it is absent the wrapper asks Play Billing
     * instead.
     */
    private val LOCAL_STORE = "info.myapp.allemailaccess.billing.local_store"

    @After
    fun clearStore() {
        LocalStoreBillingClient.setPurchase(null)
        stopKoin()
    }

    /**
     * Reads the answer right after launchBillingFlow returns, so it depends on the callback
     * running within that call; otherwise it returns null.
     */
    private fun buy(wrapper: BillingClientWrapper): BillingResponse? {
        var answer: BillingResponse? = null
        val plan = wrapper.subscriptions.first()
        wrapper.launchBillingFlow(activity, plan.productDetails, plan.offerToken) { answer = it }
        return answer
    }

    @Test
    fun plansComeFromTheStoreOnePerBasePlanWithTheTrialOfferBought() {
        val wrapper = BillingClientWrapper(context).apply { startBilling() }
        val plans = wrapper.subscriptions
        // The year plan comes before the month plan. Only the monthly one carries a trial offer,
        // and its offerToken and price are taken from that trial offer.
        assertEquals(listOf(SubscriptionPeriod.YEAR, SubscriptionPeriod.MONTH), plans.map { it.period })
        assertFalse(plans[0].hasTrialOffer)
        assertTrue(plans[0].baseOffer.offerTags.contains("bestdeal"))
        assertTrue(plans[1].hasTrialOffer)
        assertEquals("ad-free-monthly-trial", plans[1].offerToken)
        assertEquals("€1.49", plans[1].formattedPrice)
    }

    @Test
    fun withoutTheLocalStoreSettingTheAppAsksPlayBilling() {
        // Edits the package info that Robolectric holds, so the next wrapper finds no local-store
        // flag and lists no subscriptions.
        val metaData = shadowOf(context.packageManager).getInternalMutablePackageInfo(context.packageName).applicationInfo.metaData
        metaData.remove(LOCAL_STORE)
        assertTrue(BillingClientWrapper(context).apply { startBilling() }.subscriptions.isEmpty())
        // Puts the flag back so later tests in the same process find the local store again.
        metaData.putBoolean(LOCAL_STORE, true)
    }

    @Test
    fun unpaidAnswerKeepsTheUserWithAds() {
        val wrapper = BillingClientWrapper(context).apply { startBilling() }
        assertEquals(FlowCanceled, buy(wrapper))
        assertFalse(wrapper.readPremiumData().isPremium)
        assertFalse(wrapper.isAdFree)
        assertFalse(wrapper.adFreeFlow.value)
    }

    @Test
    fun purchaseHeldByTheStoreMakesPremiumUntilTheStoreDropsIt() {
        LocalStoreBillingClient.setPurchase(BillingClientWrapper.AD_FREE_PRODUCT_ID)
        val wrapper = BillingClientWrapper(context).apply { startBilling() }
        assertEquals(FlowSuccess, buy(wrapper))
        assertTrue(wrapper.readPremiumData().isAdFree)
        assertTrue(wrapper.adFreeFlow.value)

        // Clearing the held purchase and calling startBilling again makes the same wrapper re-read
        // the store. The user then reads as not premium and the data is marked expired.
        LocalStoreBillingClient.setPurchase(null)
        wrapper.startBilling()
        val data = wrapper.readPremiumData()
        assertFalse(data.isPremium)
        assertTrue(data.isExpired)
    }
}
