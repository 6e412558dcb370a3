/*
 * Shows one month of a calendar as a page of a pager. The month index travels in the fragment
 * arguments and reaches the Koin-built view model as its parameter. Once the view exists,
 * `initView` highlights today's weekday header and builds a seven-column grid. It then feeds the
 * grid from the view model's day stream while the page is resumed. Day taps ask the host activity
 * to show that day's events, and event taps open a details activity. Back pops this page and asks
 * the host for the home screen.
 */
package info.myapp.allemailaccess.calendar.ui

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.core.os.bundleOf
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import info.myapp.allemailaccess.R
import info.myapp.allemailaccess.calendar.adapter.CalendarAdapter
import info.myapp.allemailaccess.calendar.adapter.CustomGridLayoutManager
import info.myapp.allemailaccess.calendar.data.model.CalendarDay
import info.myapp.allemailaccess.calendar.data.model.CalendarEvents
import info.myapp.allemailaccess.calendar.ui.viewModel.CalendarPagerViewModel
import info.myapp.allemailaccess.databinding.FragmentCalendarPagerBinding
import info.myapp.allemailaccess.presentation.home.ui.HomeFragment
import info.myapp.allemailaccess.reminder.screens.base.BaseFragment
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf
import java.util.Calendar

class CalendarPagerFragment() :BaseFragment() {

    // Kept in the arguments, so a page that the system rebuilds shows its own month again.
    constructor(monthIndex: Int) : this() { arguments = bundleOf("monthIndex" to monthIndex) }
    /**
     * Reads the arguments on every access, so it works only after the `monthIndex` constructor or
     * another caller has set them; otherwise `requireArguments` throws.
     */
    private val monthIndex get() = requireArguments().getInt("monthIndex")


    lateinit var binding: FragmentCalendarPagerBinding
    lateinit var calendarAdapter: CalendarAdapter

    /**
     * Lazy, so `monthIndex` is read on first use in `initView`, when the arguments are already in
     * place.
     */
    val viewModel:CalendarPagerViewModel by viewModel{ parametersOf(monthIndex) }



    private fun initView() {

        // Skips all setup if the fragment is no longer attached to a context.
        val context = context ?: return
        val currentDayColor:Int = ContextCompat.getColor(context,R.color.red)

        // Uses the device's default calendar, so only today's header turns red: on a Wednesday,
        // only `wednesdayTv` changes.
        when(Calendar.getInstance().get(Calendar.DAY_OF_WEEK) ) {
            Calendar.SUNDAY -> binding.sundayTv.setTextColor(currentDayColor)
            Calendar.MONDAY -> binding.mondayTv.setTextColor(currentDayColor)
            Calendar.TUESDAY -> binding.tuesdayTv.setTextColor(currentDayColor)
            Calendar.WEDNESDAY -> binding.wednesdayTv.setTextColor(currentDayColor)
            Calendar.THURSDAY -> binding.thursdayTv.setTextColor(currentDayColor)
            Calendar.FRIDAY -> binding.fridayTv.setTextColor(currentDayColor)
            Calendar.SATURDAY -> binding.saturdayTv.setTextColor(currentDayColor)

                }

        // Starts with no days; the collector below fills the list.
        calendarAdapter = CalendarAdapter(emptyList(), { onEventClick(it) }, { onDayClick(it) })


        // Seven columns, one per weekday header.
        binding.calendarGridView.layoutManager = CustomGridLayoutManager(context, 7)
        binding.calendarGridView.adapter = calendarAdapter

        viewLifecycleOwner.lifecycleScope.launch {
            // Collection starts on each resume and is cancelled on pause, so returning from the
            // details activity calls `getCalendarDays()` again.
            repeatOnLifecycle(Lifecycle.State.RESUMED)  {
                viewModel.getCalendarDays().collect {
                    calendarAdapter.updateList(it)
                }
            }
        }


    }

    /**
     * Does nothing if the host activity does not implement `IFragmentNavigator`.
     */
    private fun onDayClick(it: CalendarDay) {
        (activity as? IFragmentNavigator)?.navigateToFragment(CalendarDayEventsFragment(it.date))

    }

    private fun onEventClick(it: CalendarEvents) {
        val context = context ?: return
        // The details activity receives the tapped event as a parcelable plus a `fromPager` flag
        // set to true.
        val bundle = Bundle().apply {
            putParcelable("event", it)
            putBoolean("fromPager", true)
        }

        val intent = Intent(context, CalendarEventDetailsActivity::class.java)
        intent.putExtras(bundle)
        startActivity(intent)

    }


    override fun handleOnBackPressed(): Boolean {
        // Removes the top entry of the parent manager's back stack before the host is asked to
        // show a fresh `HomeFragment`.
        parentFragmentManager.popBackStack()
        (activity as? IFragmentNavigator)?.navigateToFragment(HomeFragment())
         return true

    }


        override fun onCreateView(
            inflater: LayoutInflater,
            container: ViewGroup?,
            savedInstanceState: Bundle?,
        ): View? {
            // Inflate the layout using Data Binding
            binding = DataBindingUtil.inflate(inflater, R.layout.fragment_calendar_pager, container, false)
            // Not attached to `container` here, because the fragment manager adds the root view
            // itself.
            return binding.root
        }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Must run after `onCreateView`, since `initView` uses `binding`.
        initView()


    }
}
