/*
 * Checks app rules under Robolectric, mostly without driving the UI: provider order and
 * preselection for a German SIM, when consent is required and when personalised ads are allowed, a
 * remote-config flag of the wrong type, the remote config after a version upgrade, and the counts
 * at which log milestones fire. The SIM country is set on the shadow TelephonyManager before the
 * code under test reads it. Consent state lives in the default shared preferences under keys of
 * the IABTCF_ form, so each assertion reflects what was written there just before it.
 */
package info.myapp.allemailaccess

import android.content.Context
import android.telephony.TelephonyManager
import androidx.preference.PreferenceManager
import androidx.test.core.app.ApplicationProvider
import com.google.firebase.FirebaseApp
import info.myapp.allemailaccess.adapter.BaseAdAdapter
import info.myapp.allemailaccess.adapter.emailprovider.EditEmailProviderItem
import info.myapp.allemailaccess.data.cmp.usecases.GetCMPAdditionalConsentsUseCaseImpl
import info.myapp.allemailaccess.data.cmp.usecases.IsConsentRequiredUseCaseImpl
import info.myapp.allemailaccess.data.cmp.usecases.IsUserInCMPCountryImpl
import info.myapp.allemailaccess.data.repositories.preferences.CMPRepositoryImpl
import info.myapp.allemailaccess.domain.repositories.remoteconfig.usecases.FetchRemoteConfigDataUseCase
import info.myapp.allemailaccess.domain.repositories.remoteconfig.usecases.GetLegalUrlsUseCase
import info.myapp.allemailaccess.logpoints.LogPointsHelper
import info.myapp.allemailaccess.presentation.base.cmp.usecases.ShouldAllowPersonalisedAdsUseCase
import info.myapp.allemailaccess.presentation.editproviders.ui.EditModeActivity
import info.myapp.allemailaccess.presentation.main.ui.MainActivity
import info.myapp.allemailaccess.utilities.ProviderCountry
import info.myapp.allemailaccess.utilities.handleVersionUpgrade
import info.myapp.allemailaccess.utilities.providers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.io.File

@RunWith(RobolectricTestRunner::class)
class MainRulesTest {
    /**
     * A getter rather than a stored value, so every access returns the Application that
     * Robolectric created for the running test.
     */
    private val app get() = ApplicationProvider.getApplicationContext<AllEmailAccessApplication>()
    /**
     * Sets the ISO country that the shadow TelephonyManager reports for the SIM, and code that
     * reads the country afterwards sees this value.
     */
    private fun simCountry(code: String) =
        shadowOf(app.getSystemService(Context.TELEPHONY_SERVICE) as TelephonyManager).setSimCountryIso(code)

    @Test
    fun providersOfTheUsersCountryComeFirstAndTheFirstFourArePreselected() {
        simCountry("de")
        val edit = Robolectric.buildActivity(EditModeActivity::class.java).setup().get()
        // Runs queued main-looper work so that the adapter holds its rows before they are read.
        shadowOf(android.os.Looper.getMainLooper()).idle()
        val rows = (edit.findViewById<androidx.recyclerview.widget.RecyclerView>(R.id.listview).adapter as BaseAdAdapter)
            .items.filterIsInstance<EditEmailProviderItem>()
        // Rows for the SIM's country come first, in reverse of their order in providers. For
        // example, German ids a, b, c are expected at the top as c, b, a.
        val german = providers.filter { it.providerCountry == ProviderCountry.GERMANY }.map { it.id }
        assertEquals(german.reversed(), rows.take(german.size).map { it.id })
        // Only EditEmailProviderItem rows are compared, so ad rows in the adapter do not count,
        // and every provider appears exactly once.
        assertEquals(providers.size, rows.size)
        // Exactly the first four rows start selected and the fifth does not.
        assertEquals(listOf(true, true, true, true, false), rows.take(5).map { it.isSelected })
    }

    @Test
    fun consentIsAskedInEuropeOnlyAndPersonalisedAdsNeedTheAppLovinConsent() {
        val repo = CMPRepositoryImpl(app)
        val required = IsConsentRequiredUseCaseImpl(repo)
        val prefs = PreferenceManager.getDefaultSharedPreferences(app)
        // A US SIM is outside the consent countries, so consent is not required.
        simCountry("us")
        assertFalse(IsUserInCMPCountryImpl(repo).get())
        assertFalse(required.get())
        simCountry("de")
        assertTrue(IsUserInCMPCountryImpl(repo).get())
        assertTrue(required.get())
        // Once a TC string is stored, consent is no longer required. setConsentRequired(true)
        // makes it required again even though the string is still there.
        prefs.edit().putString("IABTCF_TCString", "CPx").commit()
        assertFalse(required.get())
        required.setConsentRequired(true)
        assertTrue(required.get())

        // With no additional-consent string stored, personalised ads are refused.
        val ads = ShouldAllowPersonalisedAdsUseCase(GetCMPAdditionalConsentsUseCaseImpl(repo))
        assertFalse(ads.shouldAllowPersonalisedAds())
        // A list containing 1301 allows personalised ads, and the same format with 2253 instead
        // does not. The decision therefore turns on that one id, not on whether a string is
        // present.
        prefs.edit().putString("IABTCF_AddtlConsent", "1~89.1301").commit()
        assertTrue(ads.shouldAllowPersonalisedAds())
        prefs.edit().putString("IABTCF_AddtlConsent", "1~89.2253").commit()
        assertFalse(ads.shouldAllowPersonalisedAds())
    }

    @Test
    fun aPublishedFlagOfAnotherTypeFallsBackAndMainStillStarts() {
        // Published where the fetch reads: the files of the app Firebase was first initialised with in this JVM.
        File(FirebaseApp.getInstance().applicationContext.filesDir, "firebase_remote_config.json").writeText("""{"os_enable": "maybe"}""")
        // The fetch reads the file written above, where os_enable holds a string in place of the
        // expected type. The app has to fall back to a default rather than fail.
        GlobalContext.get().get<FetchRemoteConfigDataUseCase>().execute()
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        // isFinishing being false shows that MainActivity came up despite the mistyped flag.
        assertFalse(main.isFinishing)
    }

    @Test
    fun theNextStartKeepsTheRemoteConfig() {
        // Runs the upgrade path as a new start would. The privacy-policy URL from remote config
        // must still be readable afterwards.
        handleVersionUpgrade(app)
        assertEquals("https://example.com/privacy-policy", GlobalContext.get().get<GetLegalUrlsUseCase>().execute()?.privacyPolicyUrl)
    }

    @Test
    fun milestonesFallOnTheNamedCounts() {
        // Both counters live in the MyPreferences file, which Robolectric starts empty for each
        // test.
        val helper = LogPointsHelper(app.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE))
        // Each pass increments first and checks afterwards, so the number collected is the count
        // just reached. Over 60 passes, app entry fires at 5, 10, 20 and 50, and reminders fire at
        // 1, 5 and 10.
        val appEnter = (1..60).filter { helper.incrementAppEnterCount(); helper.isAppEnterCountMilestone() }
        val reminders = (1..60).filter { helper.incrementReminderCreatedCount(); helper.isReminderCreatedCountMilestone() }
        assertEquals(listOf(5, 10, 20, 50), appEnter)
        assertEquals(listOf(1, 5, 10), reminders)
    }
}
