/*
 * Shows the events of one day, chosen by the start date held in the fragment arguments, together
 * with a native ad slot. onViewCreated sets up the list before it starts collecting, because the
 * collector writes into the adapter that setupRecycler creates. While the view is resumed, each
 * list the view model emits replaces the adapter contents and scrolls to the event that matches
 * the day. Tapping an event or the add button opens CalendarEventDetailsActivity with a parcelable
 * "event" extra. Changes to the ad manager's list trigger showAd, and the adModel field keeps a
 * native ad from being rendered twice.
 */
package info.myapp.allemailaccess.calendar.ui

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.core.os.bundleOf
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.Observer
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import androidx.recyclerview.widget.LinearLayoutManager

import com.pelririx.adssdk.ads.manager.AdManager
import com.pelririx.adssdk.ads.model.ads.AdModel
import com.pelririx.adssdk.ads.model.ads.ApplovinNativeAdModel
import com.pelririx.adssdk.ads.model.ads.Banner
import com.pelririx.adssdk.ads.model.ads.GamNativeAdModel
import com.pelririx.adssdk.ads.model.ads.NativeAdModel
import com.pelririx.adssdk.ads.model.ads.NoAdAvailable

import info.myapp.allemailaccess.AllEmailAccessApplication
import info.myapp.allemailaccess.R
import info.myapp.allemailaccess.calendar.is24HourFormat
import info.myapp.allemailaccess.calendar.adapter.CalendarDayEventsAdapter
import info.myapp.allemailaccess.calendar.data.model.CalendarEvents
import info.myapp.allemailaccess.calendar.data.model.EventType
import info.myapp.allemailaccess.calendar.ui.viewModel.CalendarDayEventViewModel
import info.myapp.allemailaccess.databinding.FragmentCalendarDayEventsBinding
import info.myapp.allemailaccess.reminder.screens.base.BaseFragment

import kotlinx.coroutines.launch

import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf

class CalendarDayEventsFragment() : BaseFragment() {
    // Kept in the arguments, so a screen that the system rebuilds shows its own day again.
    constructor(startDate: Long) : this() { arguments = bundleOf("startDate" to startDate) }
    /**
     * This reads the arguments on every access, and requireArguments throws if no arguments were
     * ever set.
     */
    private val startDate get() = requireArguments().getLong("startDate")
    lateinit var binding: FragmentCalendarDayEventsBinding
    lateinit var calendarDayEventsAdapter: CalendarDayEventsAdapter
    private var adModel: AdModel? = null

    /**
     * The view model is resolved lazily on first access, so startDate is read from the arguments
     * only once the fragment is in use.
     */
    val viewModel : CalendarDayEventViewModel  by viewModel() {
        parametersOf(startDate)
    }

    companion object {
        private val TAG = CalendarEventDetailsFragment::class.java.simpleName

        fun getTAG() : String{
           return TAG
        }
    }

    /**
     * This always reports the back press as handled. If the host activity does not implement
     * IFragmentNavigator, the fragment is only popped.
     */
    override fun handleOnBackPressed(): Boolean {
        parentFragmentManager.popBackStack()
        (activity as? IFragmentNavigator)?.navigateToFragment(CalendarFragment())
        return true
    }
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_calendar_day_events, container, false)
        return binding.root
    }

    /**
     * The call does nothing when the fragment has no context.
     */
    private fun onEventClicked(event: CalendarEvents) {
        val context = this.context ?: return
        val bundle = Bundle()
        bundle.putParcelable("event", event)
        val intent = Intent(context, CalendarEventDetailsActivity::class.java).apply {
            putExtras(bundle)
        }
        startActivity(intent)
    }

    private fun setupRecycler() {
        val context = this.context ?: return
        binding.calendarDayEventRecycler.layoutManager = LinearLayoutManager(context)
        // The adapter starts empty, and the flow in onViewCreated fills it. The clock format is
        // read only once, here.
        calendarDayEventsAdapter = CalendarDayEventsAdapter(emptyList(), is24HourFormat(context), ::onEventClicked)
        binding.calendarDayEventRecycler.adapter = calendarDayEventsAdapter
    }

    private fun showAd() {
        val current = adModel
        // Only load a new ad when none has been shown yet or the last attempt had no ad
        if (current != null && current !is NoAdAvailable) return
        AllEmailAccessApplication.getInstance()?.fetchAdManager { adManager -> bindAdViews(adManager) }
    }

    private fun bindAdViews(adManager: AdManager) {
        val ad = adManager.nativeAd
        // Any ad that is not native leaves adModel unchanged, so the next ad list emission tries
        // again.
        if (ad !is NativeAdModel) return

        // Once a native ad is stored here, later showAd calls return early.
        adModel = ad
        val view = adManager.renderAd(ad, Banner)
        binding.adAdView.adLoadingIndicator.visibility = View.GONE
        (view?.parent as? ViewGroup)?.removeView(view)
        binding.adAdView.adContainer.removeAllViews()
        binding.adAdView.adContainer.addView(view)
        AllEmailAccessApplication.getInstance()?.let {
            it.logInAppEvent("in_app_ad_rendered")
            // The generic event is always logged. The two listed subtypes also log their own
            // event, and other subtypes log nothing more.
            when (ad) {
                is GamNativeAdModel -> it.logInAppEvent("in_app_ad_rendered_gam")
                is ApplovinNativeAdModel -> it.logInAppEvent("in_app_ad_rendered_applovin")
            }
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        setupRecycler()
        // A missing application, billing wrapper or premium data counts as not premium, so the ad
        // area stays visible.
        val isPremium = AllEmailAccessApplication.getInstance()?.billingClientWrapper?.readPremiumData()?.isPremium() ?: false
        binding.adAdView.adRoot.visibility = if (isPremium) View.GONE else View.VISIBLE

        binding.calendarDayEventsImgDisplayCalendarGrid.setOnClickListener { handleOnBackPressed() }
        binding.addEventButton.setOnClickListener {
            val context = this.context ?: return@setOnClickListener
            // This is a template for a new event: id -1, starting at startDate, with a fourth
            // argument of 60 * 60 * 1000L = 3,600,000.
            val addEvent = CalendarEvents(-1, "", startDate, 60 * 60 * 1000L, startDate, "", EventType.Event.type)
            val bundle = Bundle()
            bundle.putParcelable("event", addEvent)
            val intent = Intent(context, CalendarEventDetailsActivity::class.java).apply {
                putExtras(bundle)
            }
            startActivity(intent)
        }

        // Collection stops when the view leaves RESUMED and starts again from
        // getCalendarDayEvents() on each resume, and it ends with the view lifecycle.
        viewLifecycleOwner.lifecycleScope.launch {
            repeatOnLifecycle(Lifecycle.State.RESUMED) {
                viewModel.getCalendarDayEvents().collect { events ->
                    calendarDayEventsAdapter.updateList(events)
                    // This looks for an exact match on date. If only the item at index 2 matches,
                    // the list scrolls to position 2, and with no match (-1) it does not scroll.
                    val index = events.indexOfFirst { it.date == startDate }
                    if (index != -1) {
                        binding.calendarDayEventRecycler.smoothScrollToPosition(index)
                    }
                }
            }
        }

        binding.calendarDayEventsTvMonth.text = viewModel.monthTitle
        // Null or empty lists are ignored, and repeated non-empty lists reach showAd's guard.
        val adObserver = Observer<List<AdModel>?> { adList ->
            if (!adList.isNullOrEmpty()) showAd()
        }
        // Because the observer is tied to viewLifecycleOwner, it is removed when the view is
        // destroyed.
        AllEmailAccessApplication.getInstance()?.fetchAdManager { adManager ->
            adManager.adList.observe(viewLifecycleOwner, adObserver)
        }
        AllEmailAccessApplication.getInstance()?.logInAppEvent("in_app_potential_ad_placment")
    }
}
