/*
 * Runs the reminder sheet end to end against the app's real Koin graph and storage. One test adds
 * a reminder by tapping the map, picks an email provider and saves, then opens the saved row,
 * deletes it, and expects the empty message. The other serves place suggestions from a local
 * PlacesServer and saves the chosen place. It then deletes that reminder from its row's delete
 * icon and expects the empty message. Each step waits with waitUntil because saving, loading and
 * deleting finish off the main thread.
 */
package info.myapp.allemailaccess.reminder

import android.view.View
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.google.android.gms.maps.model.LatLng
import info.myapp.allemailaccess.R
import info.myapp.allemailaccess.reminder.domain.repository.EmailProvidersRepository
import info.myapp.allemailaccess.reminder.screens.ReminderFragment
import info.myapp.allemailaccess.reminder.screens.add_reminder.AddReminderFragment
import info.myapp.allemailaccess.utilities.providers
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Test
import org.koin.core.context.stopKoin
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import info.myapp.allemailaccess.reminder.screens.add_reminder.AddReminderViewModel
import maps.places.PlacesServer
import org.koin.androidx.viewmodel.ext.android.getViewModel
import java.net.URI

/** From the reminder sheet a user adds, opens, searches a place for and deletes reminders. */
@RunWith(RobolectricTestRunner::class)
class ReminderFlowTest {

    /**
     * Stops Koin after each test, so the next test's application can start it again.
     */
    @After
    fun tearDown() = stopKoin()

    @Test
    fun addAReminderThenOpenAndDeleteIt() {
        grantLocationAndNotifications()
        val main = startMain()
        // The selection order is providers[1] then providers[0]. The check below shows that
        // confirming the dialog picks the first selected provider, providers[1].
        GlobalContext.get().get<EmailProvidersRepository>().setSelectedProviderIndices(listOf(providers[1].id, providers[0].id))

        main.findViewById<View>(R.id.imageAddReminder).performClick()
        idle()
        val add = main.sheetFragment() as AddReminderFragment
        // A map tap stores the coordinates as the place name, written "latitude longitude", as the
        // saved locationTitle below shows.
        add.onMapClick(LatLng(51.5055, -0.0754))
        add.binding.editSubject.setText("Post the letter")
        // Save is enabled only when subject, place name and both coordinates are set.
        waitUntil { add.binding.buttonSave.isEnabled }
        add.binding.linearAddEmail.performClick()
        idle()
        val dialog = main.supportFragmentManager.findFragmentByTag("select_mail") as DialogFragment
        dialog.requireView().findViewById<View>(R.id.textOk).performClick()
        idle()
        assertEquals(providers[1].title, add.binding.textSelectedEmail.text.toString())
        add.binding.buttonSave.performClick()
        // Saving returns the sheet to the list, and the row is written asynchronously, so both
        // conditions are awaited.
        waitUntil { main.sheetFragment() is ReminderFragment && storedReminders().isNotEmpty() }

        val saved = storedReminders().single()
        assertEquals(listOf("Post the letter", "51.5055 -0.0754", providers[1].title),
            listOf(saved.title, saved.locationTitle, saved.emailTitle))
        val list = main.findViewById<RecyclerView>(R.id.rvReminder)
        waitUntil { list.childCount == 1 }
        assertEquals("Post the letter", list.getChildAt(0).findViewById<TextView>(R.id.title).text.toString())

        // Tapping a row opens the same add screen in edit mode, filled with the stored reminder.
        list.getChildAt(0).findViewById<View>(R.id.reminder_row).performClick()
        idle()
        val edit = main.sheetFragment() as AddReminderFragment
        waitUntil { edit.binding.buttonDelete.isEnabled }
        assertEquals("Post the letter", edit.binding.editSubject.text.toString())
        // The delete confirmation here is a platform AlertDialog. Its positive button confirms the
        // delete.
        edit.binding.buttonDelete.performClick()
        (ShadowDialog.getLatestDialog() as android.app.AlertDialog).getButton(android.app.AlertDialog.BUTTON_POSITIVE).performClick()
        waitUntil { storedReminders().isEmpty() && main.sheetFragment() is ReminderFragment }
        assertTrue(main.findViewById<View>(R.id.textEmptyMsg).isShown)
    }

    @Test
    fun placeSearchSuggestsFromTheServerAndTheChosenPlaceIsSaved() {
        grantLocationAndNotifications()
        val main = startMain()
        // The server listens on the port of the app's places base URL, so the app's search
        // requests reach it. The finally block stops it even when an assertion fails.
        val server = PlacesServer(PlacesServer.load(), URI(main.getString(R.string.places_api_base_url)).port).start()
        try {
            main.findViewById<View>(R.id.imageAddReminder).performClick()
            idle()
            val add = main.sheetFragment() as AddReminderFragment
            // Without Play services the map never gets ready, so the screen's view model is asked
            // as the search field would ask it, from the camera centre.
            val viewModel = add.getViewModel<AddReminderViewModel>()
            // Autocomplete for "brid" around the given centre must give two suggestions, and the
            // second must be Tower Bridge.
            viewModel.autoComplete("brid", "40.75", "-73.98")
            waitUntil { add.binding.listSuggestions.isShown && add.suggestionListAdapter.count == 2 }
            val chosen = add.suggestionListAdapter.getItem(1) as String
            assertTrue(chosen.startsWith("Tower Bridge"))

            // The search is centred at 40.75, -73.98, yet the saved latitude below is 51.5055, so
            // the stored coordinates come from the server's place, not the search centre.
            viewModel.searchPlace(chosen, LatLng(40.75, -73.98))
            add.binding.editSubject.setText("Photos")
            waitUntil { add.binding.buttonSave.isEnabled }
            // The chosen suggestion is also put into the search field.
            assertEquals(chosen, add.binding.searchLocation.query.toString())
            add.binding.buttonSave.performClick()
            waitUntil { storedReminders().isNotEmpty() }
            assertEquals(51.5055 to chosen, storedReminders().single().let { it.latitude to it.locationTitle })

            val list = main.findViewById<RecyclerView>(R.id.rvReminder)
            waitUntil { list.childCount == 1 }
            // The row's delete icon deletes from the list itself. That confirmation is an
            // AppCompat AlertDialog.
            list.getChildAt(0).findViewById<View>(R.id.delete_icon).performClick()
            (ShadowDialog.getLatestDialog() as AlertDialog).getButton(AlertDialog.BUTTON_POSITIVE).performClick()
            // Both the store and the adapter must be empty before the empty message can show.
            waitUntil { storedReminders().isEmpty() && list.adapter!!.itemCount == 0 }
            assertTrue(main.findViewById<View>(R.id.textEmptyMsg).isShown)
        } finally {
            server.stop()
        }
    }
}
