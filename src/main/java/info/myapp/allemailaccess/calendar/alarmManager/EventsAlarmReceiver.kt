/*
 * Receives the event alarms and the boot broadcast and passes each to
 * EventsAlarmReceiverViewModel, keeping the broadcast alive until the view model's work calls
 * back.
 */
package info.myapp.allemailaccess.calendar.alarmManager

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import org.koin.core.component.KoinComponent
import org.koin.core.component.inject

/**
 * An event's alarm posts its notification; after a reboot the alarms of coming events are set
 * again.
 */
class EventsAlarmReceiver : BroadcastReceiver(), KoinComponent {
    private val viewModel: EventsAlarmReceiverViewModel by inject()

    override fun onReceive(context: Context, intent: Intent) {
        // goAsync lets onReceive return while the work runs on a coroutine; finish must be called
        // once that work is done.
        val pending = goAsync()
        if (intent.action == Intent.ACTION_BOOT_COMPLETED) {
            viewModel.setUpcomingAlarms { pending?.finish() }
        } else {
            // A missing extra gives -1.
            viewModel.showEventNotification(intent.getIntExtra(CalendarEventsAlarmHelper.EXTRA_EVENT_ID, -1)) { pending?.finish() }
        }
    }
}
