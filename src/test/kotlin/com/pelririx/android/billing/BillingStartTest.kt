/*
 * Runs the app's startup through StartApp once for the class and follows purchase tracking through
 * to the StatsServer. First, BillingPollWorker runs directly while LocalStoreBillingClient holds a
 * purchase, and the test waits until the billing country is saved and the current-purchase and
 * history events are stored or sent. Then MainActivity is opened, a tap leads to
 * PurchaseAdFreeActivity, and a buy tap must send a subscription event carrying the default
 * locale's country.
 */
package com.pelririx.android.billing

import android.os.Looper
import android.view.View
import androidx.work.Data
import androidx.work.WorkManager
import androidx.work.WorkerFactory
import androidx.work.WorkerParameters
import androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor
import billing3.BillingPrefs
import com.android.billingclient.api.LocalStoreBillingClient
import com.pelririx.android.billing.workers.BillingPollWorker
import com.pelririx.android.stats.StatsTestSupport.storedEvents
import com.pelririx.android.stats.StatsTestSupport.waitFor
import com.pelririx.android.stats.events.InternalEventKey
import info.myapp.allemailaccess.R
import info.myapp.allemailaccess.StartApp
import info.myapp.allemailaccess.buy_ad_free.billing.BillingClientWrapper
import info.myapp.allemailaccess.inapppurchase.purchase.PurchaseAdFreeActivity
import info.myapp.allemailaccess.presentation.main.ui.MainActivity
import org.junit.AfterClass
import org.junit.Assert.assertEquals
import org.junit.BeforeClass
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import standins.StandIns
import statsserver.StatsServer
import java.util.Locale
import java.util.UUID

/** README's start with its stand-ins: the stats SDK's purchase tracking reaches the store stand-in. */
@RunWith(RobolectricTestRunner::class)
class BillingStartTest {
    companion object {
        @BeforeClass
        @JvmStatic
        fun start() = StartApp.startStandIns()

        @AfterClass
        @JvmStatic
        fun stop() = StartApp.stopStandIns()
    }

    @Test
    fun pollReportsAHeldSubscriptionWithTheStoreCountryThenAPaywallPurchaseIsReported() {
        val app = RuntimeEnvironment.getApplication()
        // Startup must have enqueued exactly one unique work named "pelririx_billing_poll".
        assertEquals(1, WorkManager.getInstance(app).getWorkInfosForUniqueWork("pelririx_billing_poll").get().size)
        LocalStoreBillingClient.setPurchase(BillingClientWrapper.AD_FREE_PRODUCT_ID)
        // The parameters are built by hand: attempt and generation are 0, and both executors run
        // tasks inline on the calling thread. The progress and foreground updaters throw, so the
        // worker must call neither.
        val params = WorkerParameters(
            UUID.randomUUID(), Data.EMPTY, emptyList(), WorkerParameters.RuntimeExtras(), 0, 0,
            { it.run() }, WorkManagerTaskExecutor { it.run() }, WorkerFactory.getDefaultWorkerFactory(),
            { _, _, _ -> error("no progress") }, { _, _, _ -> error("no foreground") }
        )
        // With inline executors, doWork runs to its result on this thread.
        BillingPollWorker(app, params).doWork()
        val server = StandIns.get<StatsServer>()
        // The store's country is expected to equal the country of the default locale.
        val country = Locale.getDefault().country
        // Delivery is asynchronous, so an event counts as sent if it is still in local storage or
        // has already reached the server.
        fun sent(key: InternalEventKey) = storedEvents(app).any { it.name == key } || server.events.any { it.getString("name") == key.printableName }
        waitFor("billing country") { BillingPrefs(app).billingCountryCode == country }
        waitFor("purchases and history") { sent(InternalEventKey.PURCHASE_CURRENT) && sent(InternalEventKey.PURCHASE_HISTORY) }

        // The purchase is cleared while MainActivity starts and set again just before the buy tap.
        LocalStoreBillingClient.setPurchase(null)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        // Drains the intents started during setup, so the next nextStartedActivity is the one the
        // click started.
        while (shadowOf(main).nextStartedActivity != null) Unit
        main.findViewById<View>(R.id.content_layout).performClick()
        // The paywall is built from the intent the content click started, and the !! is avoided
        // only because that intent must exist.
        val paywall = Robolectric.buildActivity(PurchaseAdFreeActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        LocalStoreBillingClient.setPurchase(BillingClientWrapper.AD_FREE_PRODUCT_ID)
        paywall.findViewById<View>(R.id.buy_premium_button).performClick()
        waitFor("subscription event with the store's country") {
            // The event is matched by its printableName and by the "country" entry inside
            // "optional-params".
            server.events.any { it.getString("name") == InternalEventKey.AD_SUBSCRIPTION.printableName && it.getJSONObject("optional-params").getString("country") == country }
        }
    }
}
