/*
 * Shows a form for creating or editing one calendar event: title, description, date, and start and
 * end time, plus an optional native ad. On resume it reads the event from the arguments and seeds
 * the view model's date and times once. The view model answers through a command stream that the
 * fragment observes to update labels, show toasts, schedule an alarm or close the screen. The date
 * and time pickers and the text watcher feed user changes back into the view model. The save and
 * cancel buttons end the screen through navigateToMainScreen, and an ad is bound only once a
 * non-empty ad list arrives and no native ad is held yet.
 */
package info.myapp.allemailaccess.calendar.ui

import android.content.Intent
import android.content.res.Resources
import android.os.Build
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.text.format.DateFormat
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.Toast
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import com.pelririx.adssdk.ads.manager.AdManager
import com.pelririx.adssdk.ads.model.ads.AdModel
import com.pelririx.adssdk.ads.model.ads.ApplovinNativeAdModel
import com.pelririx.adssdk.ads.model.ads.Banner
import com.pelririx.adssdk.ads.model.ads.GamNativeAdModel
import com.pelririx.adssdk.ads.model.ads.NativeAdModel
import com.pelririx.adssdk.ads.model.ads.NoAdAvailable
import com.calldorado.Calldorado
import com.google.android.material.datepicker.CalendarConstraints
import com.google.android.material.datepicker.DateValidatorPointForward
import com.google.android.material.datepicker.MaterialDatePicker
import com.google.android.material.timepicker.MaterialTimePicker
import info.myapp.allemailaccess.AllEmailAccessApplication
import info.myapp.allemailaccess.R
import info.myapp.allemailaccess.calendar.alarmManager.CalendarEventsAlarmHelper
import info.myapp.allemailaccess.calendar.command.CalendarEventDetailsCommand
import info.myapp.allemailaccess.calendar.data.model.CalendarEvents
import info.myapp.allemailaccess.calendar.ui.viewModel.EditCalendarViewModel
import info.myapp.allemailaccess.databinding.FragmentCalendarEventDetailsBinding
import info.myapp.allemailaccess.presentation.main.ui.MainActivity
import info.myapp.allemailaccess.utilities.Util
import org.koin.android.ext.android.inject
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

/**
 * Serves as the TextWatcher for both the title and the description fields, so one onTextChanged
 * handles edits to either.
 */
class CalendarEventDetailsFragment : Fragment(), TextWatcher {
    private val mViewModel: EditCalendarViewModel by inject()
    lateinit var binding: FragmentCalendarEventDetailsBinding
    /**
     * The event passed in the "event" argument; it is null when the screen opens with no event. An
     * eventId of -1 marks an event that has a date but is not yet stored.
     */
    private var mEventDetails: CalendarEvents? = null
    val TAG = CalendarEventDetailsFragment::class.java.simpleName
    private var mEventDeletionDialog: CalendarConfirmationDialog? = null
    /**
     * True only when the argument event has a real id. It switches the cancel button between
     * deleting the event and discarding the form.
     */
    private var editMode = false
    /**
     * Makes the seeding in onResume run once per fragment instance, so returning from a picker or
     * from the background keeps what the user typed and picked.
     */
    private var isFieldsLoaded = false
    lateinit var adContainer: LinearLayout
    /**
     * The native ad currently shown. While it holds anything other than null or NoAdAvailable,
     * showAd does nothing.
     */
    private var adModel: AdModel? = null

    private fun getPx(px: Int): Int {
        // Multiplies by the system display density, so 16 at density 2.0 gives 32.
        return (px * Resources.getSystem().displayMetrics.density).toInt()
    }
    internal fun navigateToMainScreen() {
        // Always closes the hosting activity. Only when the view model says the event came from a
        // notification does it also start MainActivity, with the "from_calender" flag set.
        requireActivity().finish()
        if (mViewModel.eventFromNotification){
            requireContext().startActivity(
                Intent(
                    requireContext(),
                    MainActivity::class.java
                ).putExtra("from_calender", true)
            )
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?,
    ): View {
        binding = DataBindingUtil.inflate(
            inflater,
            R.layout.fragment_calendar_event_details,
            container,
            false
        )
        return binding.root
    }

    override fun onResume() {
        super.onResume()
        // The argument is read again on every resume, but the form fields below are filled only on
        // the first pass.
        mEventDetails = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            @Suppress("DEPRECATION")
            arguments?.getParcelable("event", CalendarEvents::class.java)
        } else {
            arguments?.getParcelable("event") as CalendarEvents?
        }
        // Edit mode: the fields come from the stored event. The end time is the start plus the
        // duration in milliseconds, so a 09:30 start with a duration of 5,400,000 ms gives an end
        // of 11:00.
        if (mEventDetails != null && mEventDetails!!.eventId != -1) {
            editMode = true
            if (!isFieldsLoaded) {
                isFieldsLoaded = true
                // This runs after onViewCreated has attached the text watchers, so these setText
                // calls also reach onTextChanged.
                binding.eventTileTv.setText(mEventDetails!!.eventTitle)
                binding.calendarDescriptionEt.setText(mEventDetails!!.eventDescription)
                mViewModel.setEventDate(mEventDetails!!.eventDate)
                val startTime = Calendar.getInstance()
                startTime.timeInMillis = mEventDetails!!.eventStartTime
                val endTime = Calendar.getInstance()
                endTime.timeInMillis =
                    mEventDetails!!.eventStartTime + mEventDetails!!.eventDuration
                mViewModel.setEventStartTime(
                    startTime.get(Calendar.HOUR_OF_DAY),
                    startTime.get(Calendar.MINUTE)
                )
                mViewModel.setEventEndTime(
                    endTime.get(Calendar.HOUR_OF_DAY),
                    endTime.get(Calendar.MINUTE)
                )
            }
        }else if (mEventDetails !=null && !isFieldsLoaded){
            isFieldsLoaded = true
            val calendar = Calendar.getInstance()
            mViewModel.setEventDate(mEventDetails!!.eventDate)
            mViewModel.setEventStartTime(
                calendar.get(Calendar.HOUR_OF_DAY).plus(1),
                0
            )
            mViewModel.setEventEndTime(
                calendar.get(Calendar.HOUR_OF_DAY).plus(2),
                0
            )
        }
        else if (!isFieldsLoaded) {
            isFieldsLoaded = true
            val calendar = Calendar.getInstance()

            mViewModel.setEventDate(calendar.timeInMillis)
            mViewModel.setEventStartTime(
                calendar.get(Calendar.HOUR_OF_DAY),
                calendar.get(Calendar.MINUTE)
            )
            mViewModel.setEventEndTime(
                calendar.get(Calendar.HOUR_OF_DAY) + 1,
                calendar.get(Calendar.MINUTE)
            )
        }
        // The same button is labelled Delete when editing and Cancel otherwise; its click handler
        // follows the same editMode split.
        if (editMode) {
            binding.calendarBtnCancel.setText(getString(R.string.delete))
        } else {
            binding.calendarBtnCancel.setText(getString(R.string.cancel_event))
        }


        // When opened from a notification, the view model receives the event so it can compare
        // later edits against it.
        if (arguments?.getBoolean("notification") == true) {
            mEventDetails?.let {
                mViewModel.getEventFromNotification(it)
            }
        }
    }

    override fun onStop() {
        super.onStop()
        // Closes any confirmation dialog still on screen when the fragment stops, so it is not
        // left attached to a hidden view.
        if (mEventDeletionDialog != null && mEventDeletionDialog!!.isShowing) {
            mEventDeletionDialog!!.dismiss()
        }
    }

    override fun afterTextChanged(s: Editable?) {

    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
        @Suppress("SENSELESS_COMPARISON")
        if (mViewModel.eventFromNotification){
            // Picks the field whose current text hashes the same as s. If both hashes match, only
            // the title branch runs. The edited copy is compared with the original event, and the
            // answer comes back as an EditEventFromNotification command.
            when(s.hashCode()){
                binding.eventTileTv.text.hashCode()->{
                    mViewModel.compareTwoEvents(mEventDetails!!, mViewModel.editedEvent!!.copy(eventTitle =
                    s.toString())
                    )
                }
                binding.calendarDescriptionEt.text.hashCode()->{
                    mViewModel.compareTwoEvents(mEventDetails!!, mViewModel.editedEvent!!.copy(eventDescription =
                    s.toString())
                    )
                }
            }
        }else{
        // Outside the notification flow, any non-empty text in either field marks the event as
        // edited, and empty text clears the mark.
        if (s != null && s.length != 0) {
            mViewModel.eventEdited(true)
        } else {
            mViewModel.eventEdited(false)
        }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Each command is acted on only when getContentIfNotHandled returns it; a null result is
        // skipped. The observer is tied to the view lifecycle, so commands stop arriving once the
        // view is destroyed.
        mViewModel.mCalendarCommand.observe(viewLifecycleOwner, { command ->
            command.getContentIfNotHandled()?.let { eventCommand ->
                when (eventCommand) {
                    is CalendarEventDetailsCommand.AssignEventDate -> {
                        binding.eventDateTimeTv.text = eventCommand.date
                        // Every new date resets the time range to the next whole hour. At 14:37
                        // the start becomes 15:00 and the end 16:00, replacing any times picked
                        // earlier.
                        val current = Calendar.getInstance().get(Calendar.HOUR_OF_DAY)
                        mViewModel.setEventStartTime(current+1, 0)
                        mViewModel.setEventEndTime(current+2, 0)

                    }
                    is CalendarEventDetailsCommand.AssignEventTimeRange -> {
                        binding.calendarEventTimeTv.text = eventCommand.timeRange
                    }
                    is CalendarEventDetailsCommand.ShowErrorTimePicker -> {
                        Toast.makeText(
                            requireContext(),
                            getString(R.string.end_time_your_event_must_be_greater_than_start_time),
                            Toast.LENGTH_LONG
                        ).show()
                    }
                    is CalendarEventDetailsCommand.ShowErrorTimeMissing -> {
                        Toast.makeText(
                            requireContext(), getString(R.string.please_assign_time_to_the_event),
                            Toast.LENGTH_LONG
                        ).show()
                    }
                    is CalendarEventDetailsCommand.ShowErrorDateMissing -> {
                        Toast.makeText(
                            requireContext(),
                            getString(R.string.please_assign_a_date_to_the_event),
                            Toast.LENGTH_LONG
                        ).show()
                    }
                    is CalendarEventDetailsCommand.ShowSuccessfulInsertion -> {
                        Toast.makeText(
                            requireContext(),
                            getString(R.string.event_created),
                            Toast.LENGTH_LONG
                        ).show()
                        // The alarm is set for the event carried by the command, then the activity
                        // closes.
                        CalendarEventsAlarmHelper.setAlarm(
                            requireContext(),
                            eventCommand.event
                        )
                        requireActivity().finish()
                    }
                    is CalendarEventDetailsCommand.ShowSuccessfulDeletion -> {
                        Toast.makeText(
                            requireContext(),
                            getString(R.string.event_deleted),
                            Toast.LENGTH_LONG
                        ).show()
                        requireActivity().finish()

                    }
                    is CalendarEventDetailsCommand.EditEventFromNotification -> {
                        // Save appears only when the edited copy differs from the original.
                        // Otherwise a close button that leaves without changes takes its place.
                        if (eventCommand.isChanged){
                            binding.calendarBtnSave.visibility = View.VISIBLE
                            binding.calendarBtnCancelWithoutChange.visibility = View.GONE
                        }
                        else{
                            binding.calendarBtnSave.visibility = View.GONE
                            binding.calendarBtnCancelWithoutChange.visibility = View.VISIBLE
                        }
                    }
                }

            }
        })
        // Both pickers are built once per view, and their click listeners reuse these same
        // instances.
        setUpDatePicker()
        setUpTimePicker()

        // Premium users never see the ad container. Any other result, including a missing
        // application or billing wrapper, shows it.
        binding.adAdView.root.visibility = if (AllEmailAccessApplication.getInstance()?.billingClientWrapper?.readPremiumData()?.isPremium == true) View.GONE else View.VISIBLE
        binding.calendarBtnSave.setOnClickListener {
            // A blank title stops the save before the view model is called.
            if (binding.eventTileTv.text.isEmpty()){
                Toast.makeText(requireContext(), getString(R.string.please_assign_a_title), Toast.LENGTH_LONG).show()
                return@setOnClickListener
            }
            // With no argument event, the view model gets only the title and description.
            // Otherwise it also gets the event id, including -1. A blank description is sent as an
            // empty string.
            if (mEventDetails == null) {
                mViewModel.saveEvent(
                    eventTitle = binding.eventTileTv.text.toString(),
                    eventDescription = if (binding.calendarDescriptionEt.text != null && binding.calendarDescriptionEt.text?.isEmpty() == false
                    )
                        binding.calendarDescriptionEt.text.toString() else ""
                )
            } else {
                mViewModel.saveEvent(
                    mEventDetails!!.eventId,
                    binding.eventTileTv.text.toString(),
                    if (binding.calendarDescriptionEt.text != null && binding.calendarDescriptionEt.text?.isEmpty() == false
                    )
                        binding.calendarDescriptionEt.text.toString() else ""
                )
            }
            Calldorado.j(requireContext(), Util.newCalendarEventKey)
            // The screen closes right after calling saveEvent, without waiting for a
            // ShowSuccessfulInsertion command.
            navigateToMainScreen()

        }

        binding.calendarBtnCancel.setOnClickListener {
            if (editMode) {
                mEventDeletionDialog = CalendarConfirmationDialog.CalendarBuilder()
                    .setTitleText(getString(R.string.alert))
                    .setMessageText(
                        getString(R.string.your_event_will_be_deleted)
                    )
                    .setNegativeText(getString(R.string.cancel))
                    .setPositiveText(getString(R.string.delete))
                    .setActionCallback(object : ICalendarDialogActions {
                        override fun onPositiveActionPressed() {
                            // The event is read again from the arguments. If it is present, it is
                            // deleted, and its alarm and notification are cancelled by eventId;
                            // the screen closes in both cases.
                            val event = getEventsFromArguments()
                            if (event!=null) {
                                mViewModel.deleteEvent(event)
                                CalendarEventsAlarmHelper.cancelAlarm(requireContext(), event.eventId)
                                CalendarEventsAlarmHelper.cancelNotification(requireContext(), event.eventId)
                            }
                            navigateToMainScreen()
                        }

                        override fun onNegativeActionPressed() {
                        }

                    })
                    .build(requireContext())
                mEventDeletionDialog?.show()

            } else {
                // Discard dialog: the negative button is labelled yes and leaves the screen, while
                // the positive button is labelled no and only dismisses.
                mEventDeletionDialog = CalendarConfirmationDialog.CalendarBuilder()
                    .setTitleText(getString(R.string.warning))
                    .setMessageText(
                        getString(R.string.are_you_sure_you_don_t_want_to_save_your_changes)
                    )
                    .setNegativeText(getString(R.string.yes))
                    .setPositiveText(getString(R.string.no))
                    .setActionCallback(object : ICalendarDialogActions {
                        override fun onPositiveActionPressed() {
                        }

                        override fun onNegativeActionPressed() {
                            navigateToMainScreen()

                        }
                    })
                    .build(requireContext())

                mEventDeletionDialog?.show()

            }
        }


        binding.calendarBtnCancelWithoutChange.setOnClickListener {
            navigateToMainScreen()
        }
        binding.calendarDescriptionEt.addTextChangedListener(this)
        binding.eventTileTv.addTextChangedListener(this)
        // Asks for an ad only when the shared ad list is non-empty. The observer follows the view
        // lifecycle, like the command observer.
        val observer = { adList: List<AdModel>? ->
            if (adList?.isNotEmpty() == true) {
                showAd()
            }
        }

        AllEmailAccessApplication.getInstance()?.fetchAdManager { it.adList.observe(viewLifecycleOwner ,observer) }
        // Logged each time the view is created, whether or not an ad ends up shown.
        AllEmailAccessApplication.getInstance()?.logInAppEvent("in_app_potential_ad_placment")


    }

    private fun getEventsFromArguments(): CalendarEvents? {
        // Same lookup as at the start of onResume, used when the delete is confirmed.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            @Suppress("DEPRECATION")
            arguments?.getParcelable("event", CalendarEvents::class.java)
        } else {
            arguments?.getParcelable("event") as CalendarEvents?
        }
    }

    private fun setUpDatePicker() {

        // The picker works in UTC. The earliest shown month is January of the current year, and
        // the validator allows only today and later days.
        val todayInUtcMilis = MaterialDatePicker.todayInUtcMilliseconds()
        val tempCal = Calendar.getInstance(TimeZone.getTimeZone("UTC"), Locale.getDefault())
        tempCal.timeInMillis = todayInUtcMilis
        tempCal[Calendar.MONTH] = Calendar.JANUARY
        val start: Long = tempCal.timeInMillis
        tempCal.timeInMillis = todayInUtcMilis
        tempCal[Calendar.MONTH] = Calendar.DECEMBER
        val calendarConstraints = CalendarConstraints.Builder()
            .setStart(start)
            .setValidator(DateValidatorPointForward.now())
            .build()
        val datePicker = MaterialDatePicker.Builder.datePicker()
            .setTitleText(getString(R.string.date))
            .setCalendarConstraints(calendarConstraints)
            .setTheme(R.style.MaterialCalendarTheme)
            .setSelection(MaterialDatePicker.todayInUtcMilliseconds())
            .build()
        // The selection arrives as UTC midnight of the picked day; the same day is passed on in
        // local time.
        datePicker.addOnPositiveButtonClickListener { result ->
            val picked = Calendar.getInstance(TimeZone.getTimeZone("UTC")).apply { timeInMillis = result }
            // Calendar.set with year, month and day keeps the current local time of day, so only
            // the date part is meant to carry meaning.
            mViewModel.setEventDate(Calendar.getInstance().apply {
                set(picked[Calendar.YEAR], picked[Calendar.MONTH], picked[Calendar.DAY_OF_MONTH])
            }.timeInMillis)

        }
        binding.dateCl.setOnClickListener {
            // The same picker instance is reused, so it opens with its last selection.
            datePicker.show(parentFragmentManager, "date_dialog")
        }
    }

    private fun setUpTimePicker() {
        val localTime = Calendar.getInstance()
        // The start picker defaults to the current hour and minute, and the end picker to one hour
        // later at the same minute. Both defaults are fixed when the view is created.
        val startPicker = MaterialTimePicker.Builder()
            .setTimeFormat(if (DateFormat.is24HourFormat(requireContext())) 1 else 0) // 1 = 24-hour clock, 0 = 12-hour clock
            .setTheme(R.style.MaterialTimePickerTheme)
            .setHour(localTime.get(Calendar.HOUR_OF_DAY)) //current hour
            .setMinute(localTime.get(Calendar.MINUTE)) //current minute
            .setTitleText(getString(R.string.start_time))
            .build()
        val endPicker = MaterialTimePicker.Builder()
            .setTimeFormat(if (DateFormat.is24HourFormat(requireContext())) 1 else 0) // 1 = 24-hour clock, 0 = 12-hour clock
            .setTheme(R.style.MaterialTimePickerTheme)
            .setHour(localTime.get(Calendar.HOUR_OF_DAY).plus(1)) //next hour
            .setMinute(localTime.get(Calendar.MINUTE)) //current minute
            .setTitleText(getString(R.string.end_time))
            .build()
        // Accepting a start time stores it and opens the end picker at once, so a range is picked
        // as a pair. Cancelling the end picker keeps the new start with the old end.
        startPicker.addOnPositiveButtonClickListener {
            mViewModel.setEventStartTime(startPicker.hour, startPicker.minute)
            endPicker.show(parentFragmentManager, "time_dialog")

        }
        // The end time goes to the view model on its own; any end-before-start check shows up only
        // through a ShowErrorTimePicker command.
        endPicker.addOnPositiveButtonClickListener {
            mViewModel.setEventEndTime(endPicker.hour, endPicker.minute)
        }
        binding.timePickerCl.setOnClickListener {
            startPicker.show(parentFragmentManager, "time_dialog")
        }
    }

    private fun showAd() {
        // Returns early while a real ad is held, so later ad-list updates do not rebuild the view.
        if (adModel !is NoAdAvailable && adModel != null) {
            return
        }
        AllEmailAccessApplication.getInstance()?.fetchAdManager { bindAdViews(it) }
    }

    private fun bindAdViews(manager: AdManager) {
        val ad = manager.nativeAd
        // Only native ads are rendered. Any other ad type leaves the placeholder visible and
        // adModel unchanged.
        if (ad !is NativeAdModel) return
        adModel = ad
        val view = manager.renderAd(ad, Banner)

        binding.adAdView.memelistNativeAdPlaceHolder.visibility = View.GONE

        (view?.parent as? ViewGroup)?.removeView(view)

        // Clears the frame so that only one ad view is ever inside it.
        binding.adAdView.adFrame.removeAllViews()
        binding.adAdView.adFrame.addView(view)
        AllEmailAccessApplication.getInstance()?.logInAppEvent("in_app_ad_rendered")
        // A generic rendered event is always logged, and a network-specific event follows for the
        // two known native ad types.
        if (ad is GamNativeAdModel) {
            AllEmailAccessApplication.getInstance()?.logInAppEvent("in_app_ad_rendered_gam")
        } else if (ad is ApplovinNativeAdModel) {
            AllEmailAccessApplication.getInstance()?.logInAppEvent("in_app_ad_rendered_applovin")
        }

    }


}
