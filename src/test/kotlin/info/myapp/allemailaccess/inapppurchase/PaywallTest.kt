/*
 * Opens PurchaseAdFreeActivity the way a user does, from MainActivity's premium icon. Tests check
 * the plans it lists, its legal text, buying through LocalStoreBillingClient and the close
 * countdown. wrapper is the application's own BillingClientWrapper, so a purchase set on the store
 * shows up in it. The default Locale and the held purchase are process-wide, so reset restores
 * both and stops Koin after each test.
 */
package info.myapp.allemailaccess.inapppurchase

import android.content.Intent
import android.os.Looper
import android.text.Spanned
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.android.billingclient.api.LocalStoreBillingClient
import com.calldorado.Calldorado
import info.myapp.allemailaccess.AllEmailAccessApplication
import info.myapp.allemailaccess.R
import info.myapp.allemailaccess.buy_ad_free.billing.BillingClientWrapper
import info.myapp.allemailaccess.inapppurchase.purchase.PurchaseAdFreeActivity
import info.myapp.allemailaccess.presentation.main.ui.MainActivity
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
import java.time.Duration
import java.util.Locale

/**
 * single() requires exactly one link in the text; its onClick is called directly with the view.
 */
fun TextView.clickLink() = (text as Spanned).getSpans(0, text.length, ClickableSpan::class.java).single().onClick(this)

@RunWith(RobolectricTestRunner::class)
class PaywallTest {
    private val defaultLocale = Locale.getDefault()
    private val wrapper get() = AllEmailAccessApplication.getInstance()!!.billingClientWrapper!!

    @After
    fun reset() {
        LocalStoreBillingClient.setPurchase(null)
        Locale.setDefault(defaultLocale)
        stopKoin()
    }

    // Runs only main-looper tasks that are already due and never advances time, so the delayed
    // countdown steps stay pending.
    private fun idle() = shadowOf(Looper.getMainLooper()).idle()

    private fun openPaywallFromPremiumIcon(): PurchaseAdFreeActivity {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle()
        // Drains every activity MainActivity started on launch, so the next one read is the
        // paywall.
        while (shadowOf(main).nextStartedActivity != null) Unit
        main.findViewById<View>(R.id.premium_icon).performClick()
        val intent: Intent = shadowOf(main).nextStartedActivity
        assertEquals(PurchaseAdFreeActivity::class.java.name, intent.component?.className)
        return Robolectric.buildActivity(PurchaseAdFreeActivity::class.java, intent).setup().get().also { idle() }
    }

    private fun PurchaseAdFreeActivity.plans(): List<View> {
        val list = findViewById<RecyclerView>(R.id.purchaseList)
        // The list is measured and laid out by hand so it creates its child rows; a 1000 by 2000
        // box fits both plans.
        list.measure(0, 0); list.layout(0, 0, 1000, 2000)
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    private fun View.text(id: Int) = findViewById<TextView>(id).text.toString()

    @Test
    fun premiumIconOpensPaywallWithStorePlansAndUnpaidBuyKeepsAds() {
        val paywall = openPaywallFromPremiumIcon()
        val plans = paywall.plans()
        // The year plan comes first and starts selected, and the monthly row names its 3-day
        // trial.
        assertEquals(listOf("1 year", "Monthly, first 3 days free"), plans.map { it.text(R.id.title) })
        assertEquals(listOf("€9.99 per year", "then €1.49 per month"), plans.map { it.text(R.id.subtitle) })
        assertTrue(plans[0].isSelected)

        paywall.findViewById<TextView>(R.id.purchase_legal_text).clickLink()
        // The legal text's link opens Play's subscription management page.
        assertTrue(shadowOf(paywall).nextStartedActivity.dataString!!.startsWith("https://play.google.com/store/account/subscriptions"))

        paywall.findViewById<View>(R.id.buy_premium_button).performClick()
        idle()
        assertFalse(wrapper.isAdFree)
        assertFalse(paywall.isFinishing)
        // An unpaid buy keeps ads and leaves the paywall open, and the event_buy_sub_icon count
        // stays at 0.
        assertEquals(0, Calldorado.prefs(paywall).getInt("event_buy_sub_icon", 0))
    }

    @Test
    fun monthlyPlanSwitchesLegalTextAndAPurchaseTheStoreHoldsClosesThePaywall() {
        val paywall = openPaywallFromPremiumIcon()
        paywall.plans()[1].findViewById<View>(R.id.container).performClick()
        // Selecting the monthly row switches the legal text to monthly billing wording.
        assertTrue(paywall.findViewById<TextView>(R.id.purchase_legal_text).text.contains("every month"))

        // With the store holding the product, the buy succeeds: ads go away, the paywall finishes
        // and the count becomes 1.
        LocalStoreBillingClient.setPurchase(BillingClientWrapper.AD_FREE_PRODUCT_ID)
        paywall.findViewById<View>(R.id.buy_premium_button).performClick()
        idle()
        assertTrue(wrapper.isAdFree)
        assertTrue(paywall.isFinishing)
        assertEquals(1, Calldorado.prefs(paywall).getInt("event_buy_sub_icon", 0))
    }

    @Test
    fun koreanUsersSeeTheMonthlyPriceInsteadOfTheTrial() {
        // Under the Korean locale the monthly row shows the plain monthly title and price, with no
        // trial.
        Locale.setDefault(Locale.KOREAN)
        val monthly = openPaywallFromPremiumIcon().plans()[1]
        assertEquals("1 month", monthly.text(R.id.title))
        assertEquals("€1.49 per month", monthly.text(R.id.subtitle))
    }

    @Test
    fun freeUserCanCloseOnlyAfterTheCountdown() {
        val paywall = openPaywallFromPremiumIcon()
        val close = paywall.findViewById<View>(R.id.close_layout)
        // The close view starts disabled.
        assertFalse(close.isEnabled)
        // 3600 ms of looper time must pass before the close view is enabled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3600))
        assertTrue(close.isEnabled)
        close.performClick()
        // Finishing happens within 1100 ms of looper time after the close click.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1100))
        assertTrue(paywall.isFinishing)
    }
}
