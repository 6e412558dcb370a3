/*
 * Checks that a user holding the ad-free purchase sees no premium icon in MainActivity, that
 * tapping the drawer's content layout opens UpdateAdFreeActivity, and that this screen shows the
 * ad-free message. It then checks that the message's link opens the store's subscriptions page and
 * that the upgrade button closes the screen.
 */
package info.myapp.allemailaccess.inapppurchase

import android.os.Looper
import android.view.View
import android.widget.TextView
import com.android.billingclient.api.LocalStoreBillingClient
import info.myapp.allemailaccess.R
import info.myapp.allemailaccess.buy_ad_free.billing.BillingClientWrapper
import info.myapp.allemailaccess.inapppurchase.update.UpdateAdFreeActivity
import info.myapp.allemailaccess.presentation.main.ui.MainActivity
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class PremiumInfoTest {
    /**
     * Resets the local billing store to no purchase after each test, so the ad-free state set
     * below does not carry into other tests.
     */
    @After
    fun clearStore() = LocalStoreBillingClient.setPurchase(null)

    @Test
    fun premiumUserReachesThePremiumScreenFromTheDrawerWithItsSubscriptionLink() {
        LocalStoreBillingClient.setPurchase(BillingClientWrapper.AD_FREE_PRODUCT_ID)
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        // A premium user gets no premium icon.
        assertEquals(View.GONE, main.findViewById<View>(R.id.premium_icon).visibility)
        // Drains every activity that MainActivity started during setup, so the next read returns
        // only the one started by the click below.
        while (shadowOf(main).nextStartedActivity != null) Unit
        main.findViewById<View>(R.id.content_layout).performClick()
        val intent = shadowOf(main).nextStartedActivity
        assertEquals(UpdateAdFreeActivity::class.java.name, intent.component?.className)

        // Builds the premium screen from the exact intent MainActivity fired, so any extras it
        // carries reach the screen.
        val screen = Robolectric.buildActivity(UpdateAdFreeActivity::class.java, intent).setup().get()
        shadowOf(Looper.getMainLooper()).idle()
        val message = screen.findViewById<TextView>(R.id.textViewUpgradeText)
        assertEquals("You are ad free. Manage your plan in your subscriptions.", message.text.toString())
        message.clickLink()
        assertTrue(shadowOf(screen).nextStartedActivity.dataString!!.startsWith("https://play.google.com/store/account/subscriptions"))
        // For a user who already owns the product, the upgrade button finishes the screen.
        screen.findViewById<View>(R.id.btnUpgrade).performClick()
        assertTrue(screen.isFinishing)
    }
}
