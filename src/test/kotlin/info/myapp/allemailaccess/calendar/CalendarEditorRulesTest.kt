package info.myapp.allemailaccess.calendar

import android.content.Context
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.test.core.app.ApplicationProvider
import com.google.android.material.datepicker.CalendarConstraints
import info.myapp.allemailaccess.R
import info.myapp.allemailaccess.calendar.command.CalendarEventDetailsCommand
import info.myapp.allemailaccess.calendar.data.model.CalendarEvents
import info.myapp.allemailaccess.calendar.ui.CalendarEventDetailsActivity
import info.myapp.allemailaccess.calendar.ui.viewModel.EditCalendarViewModel
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.koin.core.context.GlobalContext
import org.koin.core.context.stopKoin
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog

@RunWith(RobolectricTestRunner::class)
class CalendarEditorRulesTest {
    private val context = ApplicationProvider.getApplicationContext<Context>()
    private val tomorrow = today() + 24 * 3600_000L

    @After fun stopApp() = stopKoin()

    private fun open(event: CalendarEvents, fromNotification: Boolean = false) =
        Robolectric.buildActivity(CalendarEventDetailsActivity::class.java, Intent(context, CalendarEventDetailsActivity::class.java)
            .putExtra("event", event).putExtra("notification", fromNotification)).setup().get().also { idle() }

    private fun draft() = open(CalendarEvents(-1, "", tomorrow, 3600_000L, tomorrow, "", "Event"))

    @Test
    fun leavingWithTypedTextAsksFirst() {
        val untouched = draft()
        untouched.onBackPressedDispatcher.onBackPressed()
        assertTrue(untouched.isFinishing)

        val editor = draft()
        editor.findViewById<EditText>(R.id.event_tile_tv).setText("Standup")
        editor.onBackPressedDispatcher.onBackPressed()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.dialog_calendar_positive).performClick()
        assertFalse(editor.isFinishing)
        editor.findViewById<View>(R.id.event_details_img_back).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.dialog_calendar_negative).performClick()
        assertTrue(editor.isFinishing)
    }

    @Test
    fun eventFromNotificationOffersSaveOnlyWhileItDiffers() {
        val editor = open(storeEvent("Gym", tomorrow, 18), fromNotification = true)
        val title = editor.findViewById<EditText>(R.id.event_tile_tv)
        val save = editor.findViewById<View>(R.id.calendar_btn_save)
        val close = editor.findViewById<View>(R.id.calendar_btn_cancel_without_change)
        assertEquals(listOf(View.GONE, View.VISIBLE), listOf(save.visibility, close.visibility))
        title.setText("Gym and sauna")
        assertEquals(listOf(View.VISIBLE, View.GONE), listOf(save.visibility, close.visibility))
        title.setText("Gym")
        assertEquals(View.GONE, save.visibility)
    }

    @Test
    fun datePickerRefusesPastDaysAndPickedTimesFillTheRange() {
        val editor = draft()
        editor.findViewById<View>(R.id.date_cl).performClick()
        idle()
        val datePicker = editor.supportFragmentManager.findFragmentByTag("date_dialog") as DialogFragment
        val constraints = datePicker.requireArguments().getParcelable<CalendarConstraints>("CALENDAR_CONSTRAINTS_KEY")!!
        val todayUtc = com.google.android.material.datepicker.MaterialDatePicker.todayInUtcMilliseconds()
        assertFalse(constraints.dateValidator.isValid(todayUtc - 24 * 3600_000L))
        assertTrue(constraints.dateValidator.isValid(todayUtc))

        val range = editor.findViewById<TextView>(R.id.calendar_event_time_tv)
        val before = range.text.toString()
        editor.findViewById<View>(R.id.time_picker_cl).performClick()
        idle()
        (editor.supportFragmentManager.findFragmentByTag("time_dialog") as DialogFragment).dialog!!
            .findViewById<View>(com.google.android.material.R.id.material_timepicker_ok_button).performClick()
        idle()
        val endPicker = editor.supportFragmentManager.fragments.filterIsInstance<DialogFragment>().last { it.isAdded }
        endPicker.dialog!!.findViewById<View>(com.google.android.material.R.id.material_timepicker_ok_button).performClick()
        idle()
        assertNotEquals(before, range.text.toString())
        assertTrue(range.text.endsWith("(1h )"))
    }

    @Test
    fun endBeforeStartIsRefusedAndAnEveningToMorningSpanEndsNextDay() {
        val viewModel = GlobalContext.get().get<EditCalendarViewModel>()
        val commands = mutableListOf<CalendarEventDetailsCommand>()
        viewModel.mCalendarCommand.observeForever { commands += it.peekContent() }
        viewModel.setEventDate(tomorrow)
        viewModel.setEventStartTime(10, 0)
        viewModel.setEventEndTime(9, 30)
        assertEquals(CalendarEventDetailsCommand.ShowErrorTimePicker, commands.last())
        viewModel.saveEvent(eventTitle = "Early", eventDescription = "")
        assertEquals(CalendarEventDetailsCommand.ShowErrorTimeMissing, commands.last())

        viewModel.setEventStartTime(22, 0)
        viewModel.setEventEndTime(1, 30)
        val range = (commands.last() as CalendarEventDetailsCommand.AssignEventTimeRange).timeRange
        assertTrue(range, range.endsWith("(3h 30m)"))
    }
}
