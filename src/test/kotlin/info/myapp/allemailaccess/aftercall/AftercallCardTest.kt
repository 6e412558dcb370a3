/*
 * Exercises the card the app adds to the SDK's aftercall screen. A search broadcast installs the
 * card, and its copy button puts the caller's number on the clipboard or shows a toast when there
 * is no number. Its provider dialog lists the selected providers, or every provider when none are
 * stored, and opens the chosen one in a web view. Koin is stopped after each test because the
 * Application is recreated for every test.
 */
package info.myapp.allemailaccess.aftercall

import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.os.Looper
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import androidx.test.core.app.ApplicationProvider
import com.calldorado.Calldorado
import com.calldorado.CalldoradoApplication
import com.calldorado.ui.aftercall.CallerIdActivity
import info.myapp.allemailaccess.DisplayWebViewActivity
import info.myapp.allemailaccess.R
import android.provider.ContactsContract
import info.myapp.allemailaccess.utilities.providers
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

@RunWith(RobolectricTestRunner::class)
class AftercallCardTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()

    @After
    fun stop() = stopKoin()

    private fun dialogList() = ShadowDialog.getLatestDialog().findViewById<RecyclerView>(R.id.choose_email_list)

    @Test
    fun sdkSearchBroadcastPutsCardOnAftercallScreenThatCopiesNumberAndOpensChosenProvider() {
        CalldoradoApplication.getInstance(context).getPhoneStateData().setPhoneNumber("+4512345678")
        // selectedEmails holds comma-separated provider positions, here 1 then 0.
        context.getSharedPreferences("MyPreferences", Context.MODE_PRIVATE).edit().putString("selectedEmails", "1,0,").apply()
        context.sendBroadcast(Intent("com.calldorado.android.intent.SEARCH"))
        // The broadcast is delivered on the main looper, and idling lets the receiver install the
        // card before the check.
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(Calldorado.aftercallView is AftercallView)

        val screen = Robolectric.buildActivity(CallerIdActivity::class.java).setup().get()
        screen.findViewById<View>(R.id.sendNumber).performClick()
        val clipboard = context.getSystemService(ClipboardManager::class.java)
        assertEquals("+4512345678", clipboard.primaryClip!!.getItemAt(0).text)

        // The dialog is built on the aftercall activity's context, not the application's.
        assertSame(screen, (ShadowDialog.getLatestDialog().context as android.content.ContextWrapper).baseContext)
        val list = dialogList()
        // Measuring and laying the list out creates its child views, and then the second child is
        // clicked.
        list.measure(0, 0); list.layout(0, 0, 1000, 2000)
        list.getChildAt(1).performClick()
        val opened = shadowOf(screen.application).nextStartedActivity
        assertEquals(DisplayWebViewActivity::class.java.name, opened.component?.className)
        assertEquals("https://www.gmail.com", opened.getStringExtra("Url"))
    }

    @Test
    fun cardShowsOnlyAfterCallsAndWithoutNumberStillOffersEveryProviderAndOpensContacts() {
        val card = AftercallView(context)
        // Passing false returns null, so the card is offered only for the true case.
        assertNull(card.getView(context, false))
        val view = card.getView(context, true)!!
        // The add button starts a contacts intent from the application context.
        view.findViewById<View>(R.id.addEmail).performClick()
        val contacts = shadowOf(context as android.app.Application).nextStartedActivity
        assertEquals(ContactsContract.Contacts.CONTENT_URI, contacts.data)

        view.findViewById<View>(R.id.sendNumber).performClick()
        // With no number set, copying shows a toast and leaves the clipboard empty.
        assertEquals("The number is not available", ShadowToast.getTextOfLatestToast())
        assertFalse(context.getSystemService(ClipboardManager::class.java).hasPrimaryClip())
        // With no selectedEmails stored, the dialog lists every provider.
        assertEquals(providers.size, dialogList().adapter!!.itemCount)
    }
}
