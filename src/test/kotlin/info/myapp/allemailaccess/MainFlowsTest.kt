/*
 * Walks the main app flows under Robolectric through MainActivity: the consent form by SIM
 * country, the rate-us dialog online and offline, the rating prompt schedule, the what's-new
 * dialog and tour, app-entry counters, the ad-free banner, and the CCPA-change broadcast with the
 * daily alarm. The helpers advance the main looper, poll for conditions, read event counters from
 * Calldorado prefs and look at the latest showing dialog. Tests share the application, so prefs
 * set in one start carry into the next start within a test.
 */
package info.myapp.allemailaccess

import android.app.Activity
import android.app.AlarmManager
import android.app.Dialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.net.ConnectivityManager
import android.os.Looper
import android.telephony.TelephonyManager
import android.view.View
import android.widget.RatingBar
import androidx.appcompat.app.AlertDialog
import androidx.test.core.app.ApplicationProvider
import com.calldorado.Calldorado
import com.calldorado.optin.OptinApi
import info.myapp.allemailaccess.inapppurchase.purchase.PurchaseAdFreeActivity
import info.myapp.allemailaccess.onboarding.OnBoardingActivity
import info.myapp.allemailaccess.presentation.base.cmp.usecases.ShouldAllowPersonalisedAdsUseCase
import info.myapp.allemailaccess.presentation.home.ui.HomeFragment
import info.myapp.allemailaccess.presentation.main.ui.MainActivity
import info.myapp.allemailaccess.rate_us.RateUsCustomDialog
import info.myapp.allemailaccess.utilities.Util
import info.myapp.allemailaccess.utilities.getPrefs
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MainFlowsTest {
    /**
     * A getter, so each use fetches the application context afresh.
     */
    private val app get() = ApplicationProvider.getApplicationContext<AllEmailAccessApplication>()

    private fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
    private fun events(name: String) = Calldorado.prefs(app).getInt("event_$name", 0)
    private fun startMain(): MainActivity =
        Robolectric.buildActivity(MainActivity::class.java).setup().get().also { idle(); drain(it) }
    /**
     * Each call pops one queued intent; the loop ends when the queue is empty.
     */
    private fun drain(a: Activity) { while (shadowOf(a).nextStartedActivity != null) Unit }
    /**
     * Up to 200 checks, each followed by a 25 ms sleep and 10 ms of looper time, or about seven
     * seconds in all.
     */
    private fun waitFor(what: () -> Boolean) {
        repeat(200) { if (what()) return; Thread.sleep(25); idle(10) }
        throw AssertionError("condition not reached")
    }
    /**
     * Only a dialog that is still showing counts, so a dismissed one is treated as no dialog.
     */
    private fun dialog(): Dialog? = ShadowDialog.getLatestDialog()?.takeIf { it.isShowing }
    private fun offline() = shadowOf(app.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager).setDefaultNetworkActive(false)

    private fun personalisedAds() = GlobalContext.get().get<ShouldAllowPersonalisedAdsUseCase>().shouldAllowPersonalisedAds()

    @Test
    fun consentFormAfterOptinThenHomeAndPaywallForFreeUser() {
        // A German SIM places the device inside the consent region; the next test uses "us" for
        // the opposite case.
        shadowOf(app.getSystemService(TelephonyManager::class.java)).setSimCountryIso("de")
        val main = startMain()
        // The consent form is expected only after the opt-in flow reports it has finished.
        OptinApi.callback.onOptinFinished()
        waitFor { dialog() is AlertDialog }
        assertEquals(1, events("gam_cmp_show"))
        (dialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor { main.supportFragmentManager.findFragmentById(R.id.fragment_frame_layout) is HomeFragment }
        // A free user is sent to the paywall once home is shown.
        assertEquals(PurchaseAdFreeActivity::class.java.name, shadowOf(main).nextStartedActivity.component?.className)
        assertTrue(personalisedAds())
        assertEquals(1, events("gam_cmp_accept"))

        // The share item is expected to reopen the consent settings; declining there turns
        // personalised ads off.
        main.findViewById<View>(R.id.nav_item_share).performClick()
        waitFor { events("gam_cmp_show_settings") == 1 && dialog() is AlertDialog }
        (dialog() as AlertDialog).getButton(DialogInterface.BUTTON_NEGATIVE).performClick(); idle()
        assertFalse(personalisedAds())
    }

    @Test
    fun noConsentFormOutsideTheConsentRegion() {
        shadowOf(app.getSystemService(TelephonyManager::class.java)).setSimCountryIso("us")
        val main = startMain()
        OptinApi.callback.onOptinFinished()
        // Peeks rather than pops, so the check can be repeated until the paywall shows up.
        waitFor { shadowOf(main).peekNextStartedActivity()?.component?.className == PurchaseAdFreeActivity::class.java.name }
        assertEquals(0, events("gam_cmp_show"))
    }

    @Test
    fun rateUsOpensTheDialogOnlineAndTheOfflineNoticeOtherwise() {
        val main = startMain()
        main.findViewById<View>(R.id.nav_item_rate).performClick(); idle()
        assertTrue(dialog() is RateUsCustomDialog)
        dialog()!!.dismiss()
        offline()
        main.findViewById<View>(R.id.nav_item_rate).performClick(); idle()
        assertTrue(dialog() is android.app.AlertDialog)
        // Two clicks but a count of one, so only one of them is counted.
        assertEquals(1, events(Util.sideNavRateUsPressedKey))
    }

    @Test
    fun ratingPromptComesOnTheNamedDaysAtMostOnceADayUntilTheUserRates() {
        // One day in milliseconds: 24 × 3600 × 1000 = 86,400,000.
        val day = 24 * 3600 * 1000L
        app.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).edit().putBoolean("EditModeShown", true).commit()
        val prefs = androidx.preference.PreferenceManager.getDefaultSharedPreferences(app)
        fun startAt(firstDaysAgo: Long, lastDaysAgo: Long): Boolean {
            val now = System.currentTimeMillis()
            // Each launch time is moved one extra second into the past, so "2 days ago" is
            // strictly more than two whole days.
            prefs.edit().putLong("firstLaunchTime", now - firstDaysAgo * day - 1000)
                .putLong("lastLaunchTime", now - lastDaysAgo * day - 1000).commit()
            ShadowDialog.reset()
            startMain()
            return dialog() is RateUsCustomDialog
        }
        // Expected results: first launch 2 days ago with the last launch yesterday shows the
        // prompt; 4 days does not; 10 days with the last launch 3 days ago does; 10 days with a
        // launch today does not.
        assertTrue(startAt(2, 1))
        assertFalse(startAt(4, 1))
        assertTrue(startAt(10, 3))
        assertFalse(startAt(10, 0))

        // On day 17 the prompt appears, and a five-star submit ends it: day 24 no longer prompts.
        startAt(17, 1)
        dialog()!!.findViewById<RatingBar>(R.id.rate_us_rating).rating = 5f
        dialog()!!.findViewById<View>(R.id.rate_us_submit).performClick()
        assertFalse(startAt(24, 1))
    }

    @Test
    fun whatsNewShowsOnceAfterAnUpdateAndTheTourSetsItsFlag() {
        // A non-zero last update time makes the app treat this start as the first one after an
        // update.
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).lastUpdateTime = 12345L
        startMain()
        assertNotNull(dialog()?.findViewById(R.id.new_theme_header_textview))
        dialog()!!.dismiss()
        // The second start after the same update must show no dialog.
        val main = startMain()
        assertTrue(dialog() == null)

        shadowOf(main).clickMenuItem(R.id.menu_how_to_use)
        val tour = shadowOf(main).nextStartedActivity
        assertEquals(OnBoardingActivity::class.java.name, tour.component?.className)
        Robolectric.buildActivity(OnBoardingActivity::class.java, tour).setup()
        // Opening the tour sets the fresh-install showcase flag.
        assertTrue(Util.getShowCaseFreshInstall(app))
    }

    @Test
    fun appEntriesCountEventsAndMilestones() {
        // Five starts: app_enter counts 5, the 5th milestone fires once and the 4th never, while
        // DAU and session count once for the day.
        repeat(5) { startMain() }
        assertEquals(5, events("app_enter"))
        assertEquals(1, events("app_enter_5th"))
        assertEquals(0, events("app_enter_4th"))
        assertEquals(1, events("app_dau"))
        assertEquals(1, events("app_session"))
    }

    @Test
    fun adFreeBannerOpensThePaywallAndItsCloseIsKept() {
        val main = startMain()
        main.findViewById<View>(R.id.nav_item_settings).performClick(); idle()
        main.findViewById<View>(R.id.ad_free_cta_button).performClick()
        val paywall = shadowOf(main).nextStartedActivity
        assertEquals(PurchaseAdFreeActivity::class.java.name, paywall.component?.className)
        // The paywall learns which entry point opened it through this extra.
        assertEquals("AD_BANNER", paywall.getStringExtra("payWallBuyEvent"))
        main.findViewById<View>(R.id.ad_free_banner_close_btn).performClick()
        assertEquals(View.GONE, main.findViewById<View>(R.id.ad_free_banner).visibility)
        // Closing the banner hides it and stores false, so it stays hidden.
        assertFalse(app.getPrefs().getBoolean("shouldShowAdFreeBannerAEA", true))
    }

    @Test
    fun ccpaChangeRestartsTrackingAndTheDailyAlarmSendsPartnerEvents() {
        // Not opted out, then the state-changed broadcast is sent so that the app reacts to the
        // CCPA change.
        OptinApi.Legality.setSaleOptedOut(app, false)
        app.sendBroadcast(Intent("optin.action.ccpa.STATE_CHANGED").setPackage(app.packageName))
        idle()
        assertTrue(Calldorado.d(app))
        val alarm = shadowOf(app.getSystemService(Context.ALARM_SERVICE) as AlarmManager).peekNextScheduledAlarm()
        assertNotNull(alarm)
        // Sending the alarm's PendingIntent stands for the daily alarm going off; each partner
        // event must then count exactly once.
        alarm!!.operation!!.send(); idle()
        assertEquals(1, events("daily_init_app_data"))
        assertEquals(1, events("daily_init_data_partner_os"))
    }
}
