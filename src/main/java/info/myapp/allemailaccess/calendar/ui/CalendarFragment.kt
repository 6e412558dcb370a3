/*
 * Month pager screen. The view model gets the month index of each selected page and supplies the
 * title text through its month flow. monthIndices starts as 0 to 11 and is handed to the pager
 * adapter, which grows by 12 months at either end. The list is saved and restored with the
 * fragment, so a restored pager finds the same pages.
 */
package info.myapp.allemailaccess.calendar.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.viewpager2.widget.ViewPager2
import info.myapp.allemailaccess.R
import info.myapp.allemailaccess.calendar.adapter.CalendarPagerAdapter
import info.myapp.allemailaccess.calendar.ui.viewModel.CalendarViewModel
import info.myapp.allemailaccess.databinding.FragmentCalendarBinding
import info.myapp.allemailaccess.presentation.home.ui.HomeFragment
import info.myapp.allemailaccess.reminder.screens.base.BaseFragment
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.viewModel

/**
 * Hosts the month pages; page 0 is the current month, and 12 more months are added at either end
 * when the user reaches it.
 */
class CalendarFragment : BaseFragment() {
    lateinit var binding: FragmentCalendarBinding
    private val viewModel: CalendarViewModel by viewModel()
    // Outlives the view (back from a day's agenda) and the fragment (saved state), as the pager's
    // restored page does.
    private var monthIndices = arrayListOf(0,1,2,3,4,5,6,7,8,9,10,11)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Restored before onViewCreated, so the adapter is built with the saved list rather than
        // the default.
        savedInstanceState?.getIntegerArrayList(MONTH_INDICES)?.let { monthIndices = it }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        outState.putIntegerArrayList(MONTH_INDICES, monthIndices)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_calendar, container, false)
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // A new adapter for each view, on the child fragment manager and the view's lifecycle, so
        // month pages go away with the view.
        val pagerAdapter = CalendarPagerAdapter(childFragmentManager, viewLifecycleOwner.lifecycle, monthIndices)
        binding.calendarViewPager.adapter = pagerAdapter
        viewLifecycleOwner.lifecycleScope.launch {
            // Collects only while the view is started and resumes on the next start; the launch is
            // tied to the view's lifecycle and ends with the view.
            repeatOnLifecycle(Lifecycle.State.STARTED) {
                viewModel.month.collect { binding.calendarTvMonth.text = it }
            }
        }
        binding.calendarViewPager.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                // Passes the month index stored for that page, not the page position.
                viewModel.handleMonthChanged(pagerAdapter.monthIndices[position])
                // Deferred with post so the adapter isn't changed while ViewPager2 is still
                // delivering this page change; currentItem is read when the post runs.
                binding.calendarViewPager.post {
                    when (binding.calendarViewPager.currentItem) {
                        // e.g. with pages 0 to 11, landing on page 11 adds 12 months at the end,
                        // and landing on page 0 adds 12 before it.
                        0 -> pagerAdapter.insert12Months()
                        pagerAdapter.itemCount - 1 -> pagerAdapter.append12Months()
                    }
                }
            }
        })
    }

    override fun handleOnBackPressed(): Boolean {
        // Removes this fragment, then asks the hosting activity for HomeFragment if it implements
        // IFragmentNavigator; otherwise only the pop happens.
        parentFragmentManager.popBackStack()
        (activity as? IFragmentNavigator)?.navigateToFragment(HomeFragment())
        return true
    }

    companion object {
        private const val MONTH_INDICES = "month_indices"
    }
}
