/*
 * Checks reminder rules without the UI. It covers canSave on AddReminderUiState, and the geofences
 * that AddReminderUseCase and DeleteReminderUseCase add and remove through a recording
 * GeofenceManager. It also covers the receiver's handling of an error intent, and that cancelling
 * GetLocationUseCase ends its wait promptly. Koin is stopped after each test so the next
 * application start gets a fresh container.
 */
package info.myapp.allemailaccess.reminder

import android.app.NotificationManager
import android.content.Intent
import com.google.android.gms.location.GeofenceStatusCodes
import info.myapp.allemailaccess.reminder.domain.GeofenceManager
import info.myapp.allemailaccess.reminder.domain.model.EmailReminder
import info.myapp.allemailaccess.reminder.domain.repository.RemindersRepository
import info.myapp.allemailaccess.reminder.domain.usecases.AddReminderUseCase
import info.myapp.allemailaccess.reminder.domain.usecases.DeleteReminderUseCase
import info.myapp.allemailaccess.reminder.domain.usecases.GetLocationUseCase
import info.myapp.allemailaccess.reminder.screens.add_reminder.AddReminderUiState
import info.myapp.allemailaccess.reminder.screens.geofence.GeofenceBroadcastReceiver
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.withTimeout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class ReminderRulesTest {

    @After
    fun tearDown() = stopKoin()

    @Test
    fun savingNeedsASubjectAPlaceNameAndBothCoordinates() {
        val full = EmailReminder(title = "Stamps", locationTitle = "Post office", latitude = 51.5, longitude = -0.1)
        assertTrue(AddReminderUiState(reminder = full).canSave)
        // Each copy drops one required field. Passing it.toString() as the message names the copy
        // that failed.
        listOf(full.copy(title = ""), full.copy(locationTitle = ""), full.copy(latitude = null), full.copy(longitude = null))
            .forEach { assertFalse(it.toString(), AddReminderUiState(reminder = it).canSave) }
    }

    @Test
    fun eachSavedReminderHasItsOwnGeofenceThatDeleteRemoves() = runBlocking {
        val fences = mutableListOf<String>()
        // Records keys instead of registering real geofences, so the list shows which reminder ids
        // have a live fence and in what order.
        val geofences = object : GeofenceManager {
            override fun createGeofence(key: String, latitude: Double, longitude: Double) { fences += key }
            override fun removeGeofence(key: String) { fences -= key }
        }
        val repository = GlobalContext.get().get<RemindersRepository>()
        val add = AddReminderUseCase(repository, geofences)
        val first = add(EmailReminder(title = "A", locationTitle = "a", latitude = 1.0, longitude = 1.0))
        val second = add(EmailReminder(title = "B", locationTitle = "b", latitude = 2.0, longitude = 2.0))
        // A reminder without coordinates is saved but gets no geofence, so fences still holds only
        // the first two ids.
        add(EmailReminder(title = "C", locationTitle = "c"))
        assertEquals(listOf(first.toString(), second.toString()), fences)

        // DeleteReminderUseCase takes the stored reminder, so that reminder is looked up by the id
        // that add returned. Its removeGeofence call must then drop first's key.
        DeleteReminderUseCase(repository, geofences)(storedReminders().single { it.id.toLong() == first })
        assertEquals(listOf(second.toString()), fences)
    }

    @Test
    fun aGeofenceErrorNotifiesNothing() {
        val context = RuntimeEnvironment.getApplication()
        // The intent carries only gms_error_code, so the receiver must post nothing for it.
        GeofenceBroadcastReceiver().onReceive(context, Intent()
            .putExtra("gms_error_code", GeofenceStatusCodes.GEOFENCE_NOT_AVAILABLE))
        idle()
        assertTrue(shadowOf(context.getSystemService(NotificationManager::class.java)).allNotifications.isEmpty())
    }

    @Test
    fun aScreenThatStopsWaitingForTheLocationEndsTheWait() = runBlocking {
        grantLocationAndNotifications()
        // The wait runs on Dispatchers.IO, off the runBlocking thread, so delay can proceed. The
        // 300 ms give the use case time to start waiting.
        val waiting = CoroutineScope(Dispatchers.IO).launch { GlobalContext.get().get<GetLocationUseCase>()() }
        delay(300)
        waiting.cancel()
        // join returns only once the cancelled coroutine has finished. The 2-second timeout fails
        // the test if the location wait ignores cancellation.
        withTimeout(2_000) { waiting.join() }
    }
}
