/*
 * Drives the main and provider-editing screens by clicking views and following the intents or
 * fragments those clicks produce. The tests cover drawer entries, which open activities, URLs or
 * fragments and log one event each; providers chosen in edit mode, which appear on home and open
 * in a web view; and a search that filters only after typing pauses, plus voice results that fill
 * the box. The helpers rely on a fixed order: start builds an activity, runs pending looper work
 * and discards intents started on the way, so each click returns only the intent that click
 * started.
 */
package info.myapp.allemailaccess

import android.app.Activity
import android.content.Intent
import android.content.ComponentName
import android.content.IntentFilter
import android.os.Looper
import android.speech.RecognizerIntent
import android.widget.EditText
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.calldorado.Calldorado
import com.calldorado.ui.aftercall.CallerIdActivity
import com.calldorado.ui.settings.SettingsActivity
import com.google.android.gms.oss.licenses.OssLicensesMenuActivity
import info.myapp.allemailaccess.adapter.BaseAdAdapter
import info.myapp.allemailaccess.adapter.emailprovider.CallLogItem
import info.myapp.allemailaccess.adapter.emailprovider.ContactItem
import info.myapp.allemailaccess.adapter.emailprovider.EditEmailProviderItem
import info.myapp.allemailaccess.adapter.emailprovider.EmailItem
import info.myapp.allemailaccess.adapter.emailprovider.EmailProviderScreen
import info.myapp.allemailaccess.adapter.emailprovider.ListItem
import info.myapp.allemailaccess.calendar.ui.CalendarFragment
import info.myapp.allemailaccess.inapppurchase.purchase.PurchaseAdFreeActivity
import info.myapp.allemailaccess.presentation.editproviders.ui.EditModeActivity
import info.myapp.allemailaccess.presentation.home.ui.HomeFragment
import info.myapp.allemailaccess.presentation.main.ui.MainActivity
import info.myapp.allemailaccess.templates.ui.TemplateFragment
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class MainScreenTest {
    private val app get() = ApplicationProvider.getApplicationContext<AllEmailAccessApplication>()

    /**
     * Advances the main looper's clock by ms and runs everything that falls due. With 0 it runs
     * only work that is already due, so delayed work such as a debounce needs a positive value.
     */
    private fun idle(ms: Long = 0) = shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms))
    /**
     * Counts are stored per event under event_<name> in the SDK's preferences and read 0 when the
     * event was never logged.
     */
    private fun events(name: String) = Calldorado.prefs(app).getInt("event_$name", 0)
    /**
     * Intents started during setup are drained, so later click calls return only their own intent.
     */
    private fun <T : Activity> start(cls: Class<T>, intent: Intent? = null): T =
        Robolectric.buildActivity(cls, intent).setup().get().also { idle(); drain(it) }
    /**
     * nextStartedActivity removes one intent per call, so the loop runs until the queue is empty.
     */
    private fun drain(a: Activity) { while (shadowOf(a).nextStartedActivity != null) Unit }
    /**
     * Clicks, lets 100 ms of looper time pass for posted handlers, then returns the oldest
     * activity intent not yet read, or null.
     */
    private fun click(a: Activity, id: Int): Intent? {
        a.findViewById<View>(id).performClick(); idle(100)
        return shadowOf(a).nextStartedActivity
    }
    /**
     * Returns the fragment currently shown in the main content frame.
     */
    private fun shown(a: AppCompatActivity) = a.supportFragmentManager.findFragmentById(R.id.fragment_frame_layout)

    private fun rows(a: Activity, id: Int): Pair<RecyclerView, List<ListItem>> {
        val rv = a.findViewById<RecyclerView>(id)
        // Lays the list out at 1080 by 20000 px so that every row gets a bound view holder, which
        // tapRow needs.
        rv.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY))
        rv.layout(0, 0, 1080, 20000)
        return rv to (rv.adapter as BaseAdAdapter).items
    }

    /**
     * Throws if that position has no laid-out holder. The click goes to the row's llitem view, not
     * to the row root.
     */
    private fun tapRow(rv: RecyclerView, pos: Int) =
        rv.findViewHolderForAdapterPosition(pos)!!.itemView.findViewById<View>(R.id.llitem).performClick()

    @Test
    fun drawerItemsOpenWhatTheirHandlersName() {
        val main = start(MainActivity::class.java)
        // Starting main logs app_enter once.
        assertEquals(1, events("app_enter"))
        // Drawer ids do not match what they open. nav_item_logout opens the settings activity, the
        // next entry opens edit mode, and nav_item_help opens the licences list.
        assertEquals(SettingsActivity::class.java.name, click(main, R.id.nav_item_logout)?.component?.className)
        assertEquals(EditModeActivity::class.java.name, click(main, R.id.nav_item_events)?.component?.className)
        val licences = click(main, R.id.nav_item_help)
        assertEquals(OssLicensesMenuActivity::class.java.name, licences?.component?.className)
        // The licences screen's first content child is a ListView of library coordinates, and
        // finding appcompat there shows that the list was filled.
        val libraries = start(OssLicensesMenuActivity::class.java, licences).findViewById<ViewGroup>(android.R.id.content).getChildAt(0) as ListView
        assertTrue((0 until libraries.count).any { (libraries.getItemAtPosition(it) as String).startsWith("androidx.appcompat:appcompat:") })
        assertEquals(CallerIdActivity::class.java.name, click(main, R.id.nav_item_backup)?.component?.className)
        assertEquals(PurchaseAdFreeActivity::class.java.name, click(main, R.id.content_layout)?.component?.className)
        // These two entries open URLs taken from remote config, so they are checked through the
        // intent's data string rather than its component.
        assertEquals("https://example.com/terms", click(main, R.id.nav_item_about)?.dataString)
        assertEquals("https://example.com/privacy-policy", click(main, R.id.nav_item_sync)?.dataString)
        // Fragment switches start no activity, so the shown fragment is checked instead. Each
        // switch logs one side_nav event, counted below.
        click(main, R.id.nav_item_contacts)
        assertTrue(shown(main) is TemplateFragment)
        click(main, R.id.bottom_layout)
        assertTrue(shown(main) is CalendarFragment)
        click(main, R.id.nav_item_settings)
        assertTrue(shown(main) is HomeFragment)
        assertEquals(1, events("side_nav_templates_pressed"))
        assertEquals(1, events("side_nav_latest_call_pressed"))
        assertEquals(1, events("side_nav_home_pressed"))
    }

    @Test
    fun chosenProvidersAreSavedAndShownOnHomeWhereATapOpensThePage() {
        val edit = start(EditModeActivity::class.java)
        // The extra 100 ms lets posted list updates land before the rows are read.
        idle(100)
        val (_, editRows) = rows(edit, R.id.listview)
        val providers = editRows.filterIsInstance<EditEmailProviderItem>()
        assertTrue(providers.size > 4)
        // After this single tap, home is expected to hold as many email rows as edit mode has
        // providers, so this checkbox selects every provider.
        edit.findViewById<View>(R.id.checkbox).performClick()
        // Back finishes edit mode, and the MainActivity started next reads the saved choice.
        edit.onBackPressedDispatcher.onBackPressed()
        assertTrue(edit.isFinishing)

        val main = start(MainActivity::class.java)
        click(main, R.id.nav_item_settings)
        idle(100)
        val (rv, home) = rows(main, R.id.listview)
        assertTrue(home.any { it is CallLogItem } && home.any { it is ContactItem })
        assertTrue(home.none { it is EmailProviderScreen })
        assertEquals(providers.size, home.count { it is EmailItem })
        val first = home.indexOfFirst { it is EmailItem }
        // Tapping an email row opens DisplayWebViewActivity, with the row's url passed in the Url
        // extra.
        tapRow(rv, first); idle()
        val web = shadowOf(main).nextStartedActivity
        assertEquals(DisplayWebViewActivity::class.java.name, web.component?.className)
        assertEquals((home[first] as EmailItem).url, web.getStringExtra("Url"))
    }

    @Test
    fun searchWaitsForTypingToStopAndVoiceSearchFillsTheQuery() {
        // A recognizer activity is registered in the shadow package manager so that
        // ACTION_RECOGNIZE_SPEECH has a handler when the voice button is pressed.
        val recognizer = ComponentName("com.example.speech", "com.example.speech.Recognizer")
        shadowOf(app.packageManager).addActivityIfNotPresent(recognizer)
        shadowOf(app.packageManager).addIntentFilterForActivity(recognizer, IntentFilter(RecognizerIntent.ACTION_RECOGNIZE_SPEECH))
        val edit = start(EditModeActivity::class.java)
        val all = rows(edit, R.id.listview).second.filterIsInstance<EditEmailProviderItem>()
        val title = all.last().title
        val input = edit.findViewById<EditText>(R.id.searchInput)
        // After 300 ms the list is still unfiltered, because the search waits longer than that
        // after the last text change.
        input.setText(title); idle(300)
        assertEquals(all.size, rows(edit, R.id.listview).second.filterIsInstance<EditEmailProviderItem>().size)
        // At 600 ms after the change the filter has run, and only titles containing the query
        // remain, compared case-insensitively.
        idle(300)
        assertTrue(rows(edit, R.id.listview).second.filterIsInstance<EditEmailProviderItem>().all { it.title.contains(title, true) })

        // Clearing the text and waiting 600 ms lets the empty query settle before voice search
        // starts.
        input.setText(""); idle(600)
        input.requestFocus()
        edit.findViewById<View>(R.id.voiceSearchButton).performClick()
        val speech = shadowOf(edit).nextStartedActivityForResult
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, speech.intent.action)
        // Delivering a RESULT_OK with the results list puts its first entry into the search input.
        shadowOf(edit).receiveResult(speech.intent, Activity.RESULT_OK,
            Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS, arrayListOf(all.first().title)))
        assertEquals(all.first().title, input.text.toString())
    }
}
