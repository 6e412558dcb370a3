/*
 * Sends the geofence transition broadcast to GeofenceBroadcastReceiver and checks the notification
 * it posts and the screen its tap opens. The first test stores two reminders, of which only one is
 * close enough for the alert. It then follows the notification's content intent into MainActivity,
 * whose AddReminderFragment sheet shows the reminder and continues to its email URL. The second
 * test deletes the reminder between the notification and the tap, and requires an empty sheet with
 * no uncaught exception. The steps poll with waitUntil and idle the main looper before they
 * assert.
 */
package info.myapp.allemailaccess.reminder

import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.location.Location
import android.os.Parcel
import android.os.Parcelable
import android.view.View
import com.google.android.gms.location.Geofence
import info.myapp.allemailaccess.DisplayWebViewActivity
import info.myapp.allemailaccess.presentation.main.ui.MainActivity
import info.myapp.allemailaccess.reminder.domain.model.EmailReminder
import info.myapp.allemailaccess.reminder.domain.usecases.AddReminderUseCase
import info.myapp.allemailaccess.reminder.domain.usecases.DeleteReminderUseCase
import info.myapp.allemailaccess.reminder.screens.add_reminder.AddReminderFragment
import info.myapp.allemailaccess.reminder.screens.geofence.GeofenceBroadcastReceiver
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf

/** The geofence transition that Play services sends notifies the near reminder; the tap opens it. */
@RunWith(RobolectricTestRunner::class)
class GeofenceAlertTest {

    private val context: Context = RuntimeEnvironment.getApplication()

    @Test
    fun enteringAReminderPlaceNotifiesItAndTheTapOpensIt() {
        grantLocationAndNotifications()
        // The use case comes from the global Koin container the application started. It returns
        // the new reminder's id, which is used as the geofence request id below.
        val addReminder = GlobalContext.get().get<AddReminderUseCase>()
        val nearId = runBlocking {
            addReminder(EmailReminder(title = "Buy stamps", locationTitle = "Post office", latitude = 51.5055,
                longitude = -0.0754, emailTitle = "Gmail", emailUrl = "https://mail.google.com"))
        }
        // 80 m away: inside the 100 m geofence, outside the 50 m that the alert asks for.
        runBlocking { addReminder(EmailReminder(title = "Too far", locationTitle = "Bridge", latitude = 51.5062, longitude = -0.0754)) }

        // The triggering latitude 51.5057 is about 22 m from the near reminder and about 56 m from
        // the far one. Only the near reminder's id is named in the transition.
        context.sendBroadcast(transition(Geofence.GEOFENCE_TRANSITION_ENTER, nearId.toString(), 51.5057, -0.0754))
        val notifications = shadowOf(context.getSystemService(NotificationManager::class.java))
        waitUntil { notifications.allNotifications.isNotEmpty() }
        // Once the first notification appears, the short wait and the idle let any second one
        // post, so single() shows the far reminder was not notified.
        Thread.sleep(300)
        idle()
        val notification = notifications.allNotifications.single()
        assertEquals("Buy stamps", shadowOf(notification).contentText)

        // savedIntent is the Intent wrapped in the PendingIntent, so building MainActivity with it
        // replays the tap.
        val tap = shadowOf(notification.contentIntent).savedIntent
        val main = Robolectric.buildActivity(MainActivity::class.java, tap).setup().get()
        // The sheet fills its fields after it is created. The subject text is the sign that it has
        // loaded the reminder.
        waitUntil { (main.sheetFragment() as? AddReminderFragment)?.binding?.editSubject?.text.toString() == "Buy stamps" }
        val screen = main.sheetFragment() as AddReminderFragment
        waitUntil { screen.binding.linearContinue.visibility == View.VISIBLE }
        screen.binding.linearContinue.performClick()
        val web = shadowOf(main).nextStartedActivity
        // Class name and Url extra are compared as one pair, so a failure shows both.
        assertEquals(DisplayWebViewActivity::class.java.name to "https://mail.google.com", web.component?.className to web.getStringExtra("Url"))
    }

    @Test
    fun aReminderDeletedBeforeTheTapOpensAnEmptyScreenWithoutACrash() {
        val crashes = mutableListOf<Throwable>()
        // Uncaught exceptions from any thread are collected rather than ending the run, so the
        // deleted-reminder path can be asserted free of crashes.
        Thread.setDefaultUncaughtExceptionHandler { _, error -> crashes += error }
        grantLocationAndNotifications()
        val id = runBlocking { GlobalContext.get().get<AddReminderUseCase>()(EmailReminder(title = "Buy stamps",
            locationTitle = "Post office", latitude = 51.5055, longitude = -0.0754)) }
        context.sendBroadcast(transition(Geofence.GEOFENCE_TRANSITION_ENTER, id.toString(), 51.5055, -0.0754))
        val notifications = shadowOf(context.getSystemService(NotificationManager::class.java))
        waitUntil { notifications.allNotifications.isNotEmpty() }
        // Deleting the reminder after the notification is posted leaves the notification's intent
        // pointing at an id that is no longer stored.
        runBlocking { GlobalContext.get().get<DeleteReminderUseCase>()(storedReminders().single()) }

        val main = Robolectric.buildActivity(MainActivity::class.java, shadowOf(notifications.allNotifications.single().contentIntent).savedIntent).setup().get()
        waitUntil { main.sheetFragment() is AddReminderFragment }
        // Gives the sheet's loading time to finish or fail before the crash list and the empty
        // subject are checked.
        Thread.sleep(300)
        idle()
        assertEquals(emptyList<Throwable>(), crashes)
        assertEquals("", (main.sheetFragment() as AddReminderFragment).binding.editSubject.text.toString())
    }

    /** The broadcast Play services sends to the geofence PendingIntent of GeofenceManagerImpl. */
    private fun transition(type: Int, requestId: String, lat: Double, lng: Double): Intent {
        // Geofence.Builder.build() rejects a geofence that lacks a request id, region, transition
        // types or expiration, so all four are set here. The 100 is the radius in metres.
        val geofence = Geofence.Builder().setRequestId(requestId).setCircularRegion(lat, lng, 100f)
            .setTransitionTypes(type).setExpirationDuration(Geofence.NEVER_EXPIRE).build()
        // Each geofence travels as its parcel bytes, so the Geofence is marshalled to a byte array
        // and put in a list. The parcel is recycled only after marshall has returned the bytes.
        val parcel = Parcel.obtain()
        (geofence as Parcelable).writeToParcel(parcel, 0)
        val bytes = parcel.marshall().also { parcel.recycle() }
        return Intent(context, GeofenceBroadcastReceiver::class.java)
            .putExtra("com.google.android.location.intent.extra.transition", type)
            .putExtra("com.google.android.location.intent.extra.geofence_list", arrayListOf(bytes))
            .putExtra("com.google.android.location.intent.extra.triggering_location",
                Location("fused").apply { latitude = lat; longitude = lng })
    }
}
