/*
 * Drives CalendarEventDetailsActivity through creating, editing, deleting and leaving events.
 * Results are read back from IEventRepository and from the shadowed AlarmManager. draft opens the
 * editor on an unsaved event dated tomorrow. Two tests skip the activity and take
 * EditCalendarViewModel straight from Koin, recording the commands it posts. clickDialog acts on
 * the newest dialog, so each call must follow the click that shows that dialog.
 */
package info.myapp.allemailaccess.calendar

import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.google.android.material.datepicker.CalendarConstraints
import com.google.android.material.datepicker.MaterialDatePicker
import info.myapp.allemailaccess.R
import info.myapp.allemailaccess.calendar.alarmManager.CalendarEventsAlarmHelper
import info.myapp.allemailaccess.calendar.command.CalendarEventDetailsCommand
import info.myapp.allemailaccess.calendar.data.model.CalendarEvents
import info.myapp.allemailaccess.calendar.ui.viewModel.EditCalendarViewModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import java.util.Calendar
import java.util.TimeZone
import com.google.android.material.R as MaterialR

@RunWith(RobolectricTestRunner::class)
class CalendarEventEditorTest {
    @After fun stopApp() = stopKoin()

    /**
     * Id -1 is the same id the agenda's add button gives a new draft. Date and start are both
     * tomorrow's midnight, and the duration is one hour.
     */
    private fun draft() = openEditor(CalendarEvents(-1, "", tomorrow(), 3600_000L, tomorrow(), "", "Event"))

    /**
     * ShadowDialog.getLatestDialog returns the dialog shown most recently, so the button is
     * pressed on whatever the previous click opened.
     */
    private fun clickDialog(button: Int) = ShadowDialog.getLatestDialog().findViewById<View>(button).performClick()

    @Test
    fun newEventOnTheAgendaDayIsSavedWithItsAlarm() {
        startMain()
        val editor = draft()
        assertEquals(getFormattedCalendarDate(tomorrow()), editor.findViewById<TextView>(R.id.event_date_time_tv).text.toString())
        editor.findViewById<EditText>(R.id.event_tile_tv).setText("Standup")
        editor.findViewById<EditText>(R.id.calendar_description_et).setText("Room 4")
        editor.findViewById<View>(R.id.calendar_btn_save).performClick()
        idle()

        // single() requires exactly one stored row. Title and description come from the typed
        // text; date and duration carry over from the draft.
        val saved = storedEvents().single()
        assertEquals(listOf("Standup", "Room 4", tomorrow(), 3600_000L),
            listOf(saved.eventTitle, saved.eventDescription, saved.eventDate, saved.eventDuration))
        assertTrue(editor.isFinishing)
        // Saving a new event also schedules its alarm at the event's start time.
        assertEquals(listOf(saved.eventStartTime), calendarAlarms().map { it.triggerAtTime })
    }

    @Test
    fun editedEventIsUpdatedInPlace() {
        val event = storeEvent("Lunch", tomorrow(), 12)
        val editor = openEditor(event)
        editor.findViewById<EditText>(R.id.event_tile_tv).setText("Late lunch")
        editor.findViewById<View>(R.id.calendar_btn_save).performClick()
        idle()
        // The expected list is a copy with only the title changed, so the edit keeps the same row
        // and id instead of adding a second one.
        assertEquals(listOf(event.copy(eventTitle = "Late lunch")), storedEvents())
    }

    @Test
    fun deleteAsksFirstThenRemovesTheEventAndItsAlarm() {
        val event = storeEvent("Gym", tomorrow(), 18)
        CalendarEventsAlarmHelper.setAlarm(context, event)
        val editor = openEditor(event)
        editor.findViewById<View>(R.id.calendar_btn_cancel).performClick()
        // The negative button only dismisses the confirmation, and the event stays stored.
        clickDialog(R.id.dialog_calendar_negative)
        assertEquals(listOf(event), storedEvents())

        editor.findViewById<View>(R.id.calendar_btn_cancel).performClick()
        // The positive button deletes the row and cancels its alarm, and then the editor finishes.
        clickDialog(R.id.dialog_calendar_positive)
        idle()
        assertEquals(emptyList<CalendarEvents>(), storedEvents())
        assertEquals(0, calendarAlarms().size)
        assertTrue(editor.isFinishing)
    }

    @Test
    fun leavingWithTypedTextAsksFirst() {
        val untouched = draft()
        // With nothing typed, back finishes at once and shows no dialog.
        untouched.onBackPressedDispatcher.onBackPressed()
        assertTrue(untouched.isFinishing)

        val editor = draft()
        editor.findViewById<EditText>(R.id.event_tile_tv).setText("Standup")
        editor.onBackPressedDispatcher.onBackPressed()
        // In this dialog the positive button keeps the user editing, the reverse of the delete
        // dialog, where positive confirms.
        clickDialog(R.id.dialog_calendar_positive)
        assertFalse(editor.isFinishing)
        // The event_details_img_back view raises the same question as system back, and the
        // negative answer leaves.
        editor.findViewById<View>(R.id.event_details_img_back).performClick()
        clickDialog(R.id.dialog_calendar_negative)
        assertTrue(editor.isFinishing)
    }

    @Test
    fun eventFromNotificationOffersSaveOnlyWhileItDiffers() {
        val editor = openEditor(storeEvent("Gym", tomorrow(), 18), fromNotification = true)
        val title = editor.findViewById<EditText>(R.id.event_tile_tv)
        val buttons = listOf(R.id.calendar_btn_save, R.id.calendar_btn_cancel_without_change).map { editor.findViewById<View>(it) }
        // Opened from a notification, save stays hidden and the leave-unchanged button shows until
        // the title differs from the stored one. Typing the old title back hides save again.
        assertEquals(listOf(View.GONE, View.VISIBLE), buttons.map { it.visibility })
        title.setText("Gym and sauna")
        assertEquals(listOf(View.VISIBLE, View.GONE), buttons.map { it.visibility })
        title.setText("Gym")
        assertEquals(View.GONE, buttons[0].visibility)
    }

    @Test
    fun datePickerRefusesPastDaysAndPicksTheLocalDayAndTimesFillTheRange() {
        // New York lies behind UTC, so local midnight and the picker's UTC-midnight day values
        // differ; the test checks that the chosen day still maps to the local date.
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"))
        val editor = draft()
        editor.findViewById<View>(R.id.date_cl).performClick()
        idle()
        val datePicker = editor.supportFragmentManager.findFragmentByTag("date_dialog") as DialogFragment
        val constraints = datePicker.requireArguments().getParcelable<CalendarConstraints>("CALENDAR_CONSTRAINTS_KEY")!!
        val todayUtc = MaterialDatePicker.todayInUtcMilliseconds()
        // The validator works in UTC milliseconds. It accepts today and rejects the day before.
        assertEquals(listOf(false, true), listOf(todayUtc - 24 * 3600_000L, todayUtc).map { constraints.dateValidator.isValid(it) })
        // Confirming without choosing keeps the picker's default selection, which the editor shows
        // as today's local date.
        datePicker.dialog!!.findViewById<View>(MaterialR.id.confirm_button).performClick()
        idle()
        assertEquals(getFormattedCalendarDate(today()), editor.findViewById<TextView>(R.id.event_date_time_tv).text.toString())

        editor.findViewById<View>(R.id.time_picker_cl).performClick()
        idle()
        // Two time-picker dialogs open one after the other, and each OK press goes to the newest
        // added dialog fragment. Accepting both defaults leaves a one-hour range shown as "(1h )".
        repeat(2) {
            editor.supportFragmentManager.fragments.filterIsInstance<DialogFragment>().last { it.isAdded }.dialog!!
                .findViewById<View>(MaterialR.id.material_timepicker_ok_button).performClick()
            idle()
        }
        assertTrue(editor.findViewById<TextView>(R.id.calendar_event_time_tv).text.endsWith("(1h )"))
    }

    @Test
    fun endBeforeStartIsRefusedAndAnEveningToMorningSpanEndsNextDay() {
        // The view model comes from Koin with no activity, and every command it posts is recorded
        // through observeForever.
        val viewModel = GlobalContext.get().get<EditCalendarViewModel>()
        val commands = mutableListOf<CalendarEventDetailsCommand>()
        viewModel.mCalendarCommand.observeForever { commands += it.peekContent() }
        viewModel.setEventDate(tomorrow())
        viewModel.setEventStartTime(10, 0)
        // An end before the start on the same day posts ShowErrorTimePicker. The refused end means
        // that saving then reports ShowErrorTimeMissing.
        viewModel.setEventEndTime(9, 30)
        assertEquals(CalendarEventDetailsCommand.ShowErrorTimePicker, commands.last())
        viewModel.saveEvent(eventTitle = "Early", eventDescription = "")
        assertEquals(CalendarEventDetailsCommand.ShowErrorTimeMissing, commands.last())

        viewModel.setEventStartTime(22, 0)
        // An end earlier than a late start is read as the next day: 22:00 to midnight is 2h, plus
        // 1h 30m, which gives "(3h 30m)".
        viewModel.setEventEndTime(1, 30)
        assertTrue((commands.last() as CalendarEventDetailsCommand.AssignEventTimeRange).timeRange.endsWith("(3h 30m)"))
    }

    @Test
    fun aDayPickedAfterTheStartTimeKeepsThatTime() {
        val viewModel = GlobalContext.get().get<EditCalendarViewModel>()
        viewModel.setEventDate(tomorrow())
        viewModel.setEventStartTime(10, 0)
        viewModel.setEventEndTime(11, 0)
        val dayAfter = Calendar.getInstance().apply { timeInMillis = tomorrow(); add(Calendar.DAY_OF_MONTH, 1) }
        // Changing the date after the times are set moves the start to the new day and keeps
        // 10:00.
        viewModel.setEventDate(dayAfter.timeInMillis)
        viewModel.saveEvent(eventTitle = "Talk", eventDescription = "")
        idle()
        // dayAfter starts from tomorrow's midnight, so setting only the hour gives 10:00 on that
        // day.
        dayAfter.set(Calendar.HOUR_OF_DAY, 10)
        assertEquals(dayAfter.timeInMillis, storedEvents().single().eventStartTime)
    }
}
