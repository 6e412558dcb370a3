/*
 * Shows a screen for creating or editing a reminder, with a subject, content, an optional email
 * provider and a location picked on a map or through a search field. The fragment forwards user
 * input to AddReminderViewModel and redraws itself from the view model's uiState flow, which it
 * collects twice: once for the form and search field, and once inside the map callback for the
 * marker. Camera moves come from the separate uiEvent flow. Two flags, localQueryTextChange and
 * searchText, keep text that the code sets itself from being sent back as a new search. Saving may
 * first ask for the notification permission, and each save, delete or dialog path ends by popping
 * the back stack.
 */
package info.myapp.allemailaccess.reminder.screens.add_reminder

import android.Manifest
import android.animation.ValueAnimator
import android.app.AlertDialog
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.activity.result.contract.ActivityResultContracts
import androidx.annotation.RequiresApi
import androidx.appcompat.widget.SearchView
import androidx.databinding.DataBindingUtil
import androidx.lifecycle.lifecycleScope

import com.calldorado.Calldorado
import com.calldorado.optin.OptinApi
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions

import info.myapp.allemailaccess.DisplayWebViewActivity
import info.myapp.allemailaccess.R
import info.myapp.allemailaccess.calendar.dayOfMonthSuffix
import info.myapp.allemailaccess.databinding.AddReminderFragmentBinding
import info.myapp.allemailaccess.location_permission.LocationDialog
import info.myapp.allemailaccess.location_permission.hasContextPermission
import info.myapp.allemailaccess.logpoints.LogPointsHelper
import info.myapp.allemailaccess.presentation.main.ui.MainActivity
import info.myapp.allemailaccess.reminder.screens.base.BaseFragment
import info.myapp.allemailaccess.reminder.screens.select_email.ISelectEmailCallback
import info.myapp.allemailaccess.reminder.screens.select_email.SelectEmailDialog
import info.myapp.allemailaccess.utilities.EmailProvider
import info.myapp.allemailaccess.utilities.getDisplayHeight
import info.myapp.allemailaccess.utilities.hideKeyboard

import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach

import org.koin.android.ext.android.inject
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf

class AddReminderFragment : BaseFragment(), GoogleMap.OnMapClickListener, GoogleMap.OnMarkerClickListener {

    companion object {
        private val TAG: String? = AddReminderFragment::class.simpleName
        private const val REMINDER_KEY = "reminder"
        private const val FROM_NOTIFICATION_KEY = "from_notification"

        /**
         * A null reminder leaves REMINDER_KEY out of the bundle, so the view model factory then
         * reads the default -1 for it.
         */
        fun newInstance(reminder: Int?, isFromNotification: Boolean = false): AddReminderFragment {
            return AddReminderFragment().apply {
                arguments = Bundle().apply {
                    if (reminder != null)
                        putInt(REMINDER_KEY, reminder)
                    putBoolean(FROM_NOTIFICATION_KEY, isFromNotification)
                }
            }
        }
    }

    /**
     * The reminder id and notification flag are read lazily from the arguments when the view model
     * is first used. If arguments is null, both parameters are passed as null.
     */
    private val viewModel: AddReminderViewModel by viewModel { parametersOf(
        arguments?.getInt(REMINDER_KEY, -1),
        arguments?.getBoolean(FROM_NOTIFICATION_KEY, false)
    ) }
    private val logPointsHelper: LogPointsHelper by inject()

    /**
     * Assigned in initSearchView and used by the query listener and suggestion handling, so it
     * must not be touched before initView runs.
     */
    lateinit var suggestionListAdapter: SuggestionListAdapter
    /**
     * Inflated in onCreateView; every lifecycle override below dereferences it, so they rely on
     * onCreateView having run.
     */
    lateinit var binding: AddReminderFragmentBinding

    /**
     * Stays null until the getMapAsync callback in initView runs; the search handlers check it and
     * do nothing without a map.
     */
    private var map: GoogleMap? = null

    // Used as state. Don't register callback when search field text changed (selected coordinate item)
    private var localQueryTextChange = false
    // Used as state. Track the last location title put into the search field
    private var searchText: String? = null

    // Permission callbacks
    private val permissionsLauncher =
        registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { result ->
            showNotificationsEnabledToast(notificationPermissionWasGranted(result))
        }

    private val settingsLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
        }

    /**
     * Animates the map height to a share of the display height over 500 ms, starting from its
     * current measured height. For example, with a display height of 2000 px the map grows to 1100
     * px when opened (0.55) and shrinks to 500 px when closed (0.25).
     */
    private fun changeMapState(isOpen: Boolean) {
        if (context == null)
            return

        val mapSizeAnimator = if (isOpen)
            ValueAnimator.ofInt(binding.mapView.measuredHeight, (context!!.getDisplayHeight() * 0.55f).toInt())
        else
            ValueAnimator.ofInt(
                binding.mapView.measuredHeight,
                (context!!.getDisplayHeight() * 0.25f).toInt()
            )
        // Each animation frame writes the new height back into the layout params; reassigning the
        // params is what makes the view lay itself out again.
        mapSizeAnimator.addUpdateListener {
            val value = it.animatedValue as Int
            val layoutParams = binding.mapView.layoutParams
            layoutParams.height = value
            binding.mapView.layoutParams = layoutParams
        }
        mapSizeAnimator.duration = 500
        mapSizeAnimator.start()
    }

    /**
     * Copies the content field to the system clipboard and confirms with a toast. Empty content
     * does nothing, and a missing context skips the copy but still shows the toast.
     */
    private fun copyContentText() {
        val text: CharSequence = binding.editContent.text.toString()
        if (text.isNotEmpty()) {
            val clipboard = context?.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager?
            val clip = ClipData.newPlainText("", text)
            clipboard?.setPrimaryClip(clip)
            Toast.makeText(context, getString(R.string.content_copied), Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Removes the previous marker before adding the new one, so at most one marker from this
     * method is on the map at a time.
     */
    private fun createMarker(latLng: LatLng) {
        mainMarker?.remove()
        mainMarker = map?.addMarker(
            MarkerOptions()
                .position(latLng)
        )
    }

    /**
     * A null or empty list leaves the suggestion list as it was; hiding it is done in
     * onQueryTextChange. Each non-empty update installs a new click listener.
     */
    private fun handleAutoSuggestionsChanged(suggestions: List<String>?){
        if(!suggestions.isNullOrEmpty()) {
            binding.listSuggestions.visibility = View.VISIBLE
            suggestionListAdapter.loadData(suggestions)
            suggestionListAdapter.onClickItemListener(object :
                SuggestionListAdapter.IOnClickSuggestion {
                override fun clicked(location: String) {
                    // Setting the flag first makes the onQueryTextChange call triggered by
                    // setQuery clear the suggestions and reset the flag instead of starting a new
                    // autocomplete. Passing true also submits the query, which runs searchPlace.
                    localQueryTextChange = true
                    binding.searchLocation.setQuery(location, true)
                    suggestionListAdapter.loadData(mutableListOf())
                    binding.searchLocation.clearFocus()
                }
            })
        }
    }

    /**
     * The url is captured when the listener is set, so each state update replaces the listener to
     * keep it current. Hiding the button also removes the listener.
     */
    private fun handleCanOpenEmailUrlChanged(show: Boolean, url: String?) {
        if(show) {
            binding.linearContinue.visibility = View.VISIBLE
            binding.linearContinue.setOnClickListener { view ->
                val intent = Intent(view.context, DisplayWebViewActivity::class.java)
                intent.putExtra("Url", url)
                startActivity(intent)
            }
        } else {
            binding.linearContinue.visibility = View.GONE
            binding.linearContinue.setOnClickListener(null)
        }
    }
    private fun handleEmailProviderChanged(
        emailTitle: String?,
        emailUrl: String?
    ) {
        // A provider counts as chosen only when both title and url are non-null; if either is
        // missing, the add button is shown instead.
        if(emailTitle != null && emailUrl != null) {
            binding.linearEmailProvider.visibility = View.VISIBLE
            binding.textSelectedEmail.text = emailTitle
            binding.linearAddEmail.visibility = View.GONE
            binding.linearAddEmail.setOnClickListener(null)
        }
        else {
            binding.linearEmailProvider.visibility = View.GONE
            binding.linearAddEmail.visibility = View.VISIBLE
            binding.linearAddEmail.setOnClickListener { openEmailProviderDialog() }
        }
    }

    /**
     * Returns false when the fragment has no context, and true on versions before Android 13,
     * which have no runtime notification permission.
     */
    private fun hasNotificationPermission(): Boolean {
        context?.let {
            return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
                it.hasContextPermission(Manifest.permission.POST_NOTIFICATIONS)
            else
                true
        }
        return false
    }

    /**
     * Shows the search field already expanded but without focus, so the keyboard does not open
     * until the user taps the field.
     */
    private fun initSearchView() {
        suggestionListAdapter = SuggestionListAdapter(requireContext())
        binding.listSuggestions.adapter = suggestionListAdapter
        binding.searchLocation.visibility = View.VISIBLE
        binding.searchLocation.queryHint = getString(R.string.enter_location_query)
        binding.searchLocation.setIconifiedByDefault(false)
        binding.searchLocation.onActionViewExpanded()
        binding.searchLocation.clearFocus()
        binding.searchLocation.setOnClickListener {
            binding.searchLocation.onActionViewExpanded()
        }
        binding.searchLocation.setOnCloseListener {
            binding.searchLocation.clearFocus(); binding.searchLocation.hideKeyboard(); true
        }
        binding.searchLocation.setOnQueryTextListener(object : SearchView.OnQueryTextListener {

            // Searches near the current camera centre. It returns false, leaving the event
            // unhandled, when the map is not ready or the query is empty.
            override fun onQueryTextSubmit(query: String): Boolean {
                val googleMap = map ?: return false
                if(query.length == 0)
                    return false

                binding.searchLocation.hideKeyboard()
                viewModel.searchPlace(query, googleMap.cameraPosition.target)
                return true
            }

            override fun onQueryTextChange(query: String): Boolean {
                // Queries shorter than 3 characters, a missing map or a text change made by the
                // code itself all clear and hide the suggestions. For example, "ab" clears the
                // list, and "abc" requests suggestions around the camera centre. The flag is reset
                // here, so it swallows only one change.
                if (query.length < 3 || map == null || localQueryTextChange)  {
                    suggestionListAdapter.loadData(mutableListOf())
                    binding.listSuggestions.visibility = View.GONE
                    localQueryTextChange = false
                    return false
                }
                else {
                    val target = map?.cameraPosition?.target ?: return false

                    viewModel.autoComplete(query, target.latitude.toString(), target.longitude.toString())
                    return true
                }
            }
        })
    }

    private fun initView() {
        // The map is created asynchronously, so the marker and camera collectors are started only
        // once it exists; the flows cannot reach a null map.
        binding.mapView.getMapAsync { googleMap ->
            map = googleMap

            map?.setOnMarkerClickListener(this);
            map?.setOnMapClickListener(this)

            viewModel.uiState.onEach { state ->
                // Recreate the marker only when the coordinates differ from the current marker
                state.reminder.latLng?.let { coordinates ->
                    if (coordinates.latitude != mainMarker?.position?.latitude
                        || coordinates.longitude != mainMarker?.position?.longitude)
                        // Comparing coordinates keeps every state emission from removing and
                        // re-adding an identical marker.
                        createMarker(coordinates)
                }
            }.launchIn(lifecycleScope)

            viewModel.uiEvent.onEach { event ->
                when(event) {
                    is AddReminderUiEvent.MoveMapCamera -> {
                        moveMapCamera(event.latLng, event.zoom)
                    }
                }
            }.launchIn(lifecycleScope)
        }

        initSearchView()
        binding.imageOpenCloseMap.setOnCheckedChangeListener { _, isChecked ->
            changeMapState(isChecked)
        }
        binding.imageClose.setOnClickListener {
            it.hideKeyboard()
            (activity as? MainActivity)?.collapseAndShowReminder()
        }
        binding.buttonSave.setOnClickListener {
            it.hideKeyboard()
            saveReminder()
        }
        binding.buttonDelete.setOnClickListener { showDeleteReminderPopup() }

        binding.editSubject.addTextChangedListener(object: TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            // Each edit is passed to the view model; the uiState collector below then sees the
            // same text and does not write it back.
            override fun afterTextChanged(s: Editable?) {
                viewModel.onSubjectChanged(s?.toString() ?: "")
            }
        })

        binding.editContent.addTextChangedListener(object: TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {

            }

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {

            }

            override fun afterTextChanged(s: Editable?) {
                viewModel.onContentChanged(s?.toString() ?: "")
            }
        })

        binding.buttonCopy.setOnClickListener {
            copyContentText()
        }

        binding.imageRemoveEmail.setOnClickListener {
            viewModel.onEmailProviderSelected(null, null)
        }

        binding.fabLocation.setOnClickListener {
            viewModel.onMyLocationClicked()
        }

        // Writes state into the fields only when they differ. Without the comparison, setText
        // would fire the TextWatcher, which calls the view model again and emits another state,
        // and the cursor would jump on every keystroke.
        viewModel.uiState.onEach { state ->
            val titleEditText = binding.editSubject.text.toString()
            if(titleEditText != state.reminder.title)
                binding.editSubject.setText(state.reminder.title)

            val contentEditText = binding.editContent.text.toString()
            if(contentEditText != state.reminder.content)
                binding.editContent.setText(state.reminder.content)

            binding.buttonSave.isEnabled = state.canSave
            binding.buttonDelete.isEnabled = state.canDelete

            handleEmailProviderChanged(state.reminder.emailTitle, state.reminder.emailUrl)
            handleCanOpenEmailUrlChanged(state.canOpenEmailUrl, state.reminder.emailUrl)

            // searchText stores the last title written into the field, so the query is set only
            // when the location title really changes. The flag set beforehand makes the change
            // listener ignore this programmatic update.
            if(state.reminder.locationTitle != searchText) {
                searchText = state.reminder.locationTitle
                localQueryTextChange = true
                binding.searchLocation.setQuery(state.reminder.locationTitle, false)
                binding.searchLocation.clearFocus()
            }

            handleAutoSuggestionsChanged(state.autoSuggestions)
        }.launchIn(lifecycleScope)
    }

    /**
     * Opens the system details page for this app. Its result callback in settingsLauncher is
     * empty, so returning from settings leaves the fragment open.
     */
    private fun launchSettingsActivity() {
        settingsLauncher.launch(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
            data = Uri.fromParts("package", context?.packageName ?: "", null)
        })
    }

    private var mainMarker: Marker? = null

    /**
     * With addZoom the camera jumps straight to zoom level 12; without it, the camera animates to
     * the point and keeps the current zoom.
     */
    private fun moveMapCamera(latLng: LatLng, addZoom: Boolean) {
        if(addZoom) {
            map?.moveCamera(CameraUpdateFactory.newLatLngZoom(latLng, 12f))
        }
        else {
            map?.animateCamera(CameraUpdateFactory.newLatLng(latLng))
        }
    }

    /**
     * Before Android 13 this is always true. On newer versions an empty result map counts as
     * denied; otherwise the permission must appear in the map with a granted value.
     */
    private fun notificationPermissionWasGranted(result: Map<String, Boolean>): Boolean =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            if (result.isNotEmpty())
                result.any { it.value && it.key == Manifest.permission.POST_NOTIFICATIONS }
            else
                false
        else
            true


    private fun openEmailProviderDialog() {
        SelectEmailDialog(
            object : ISelectEmailCallback {
                override fun selected(emailProvider: EmailProvider) {
                    viewModel.onEmailProviderSelected(emailProvider.title, emailProvider.url)
                }
            }
        ).show(parentFragmentManager, "select_mail")
    }

    /**
     * The view model saves first. The created-reminder counter is incremented only when a context
     * exists, and the event is sent only at counter milestones, with a name built from the count.
     */
    private fun saveReminder() {
        viewModel.saveReminder()

        context?.let {
            logPointsHelper.incrementReminderCreatedCount()

            if (logPointsHelper.isReminderCreatedCountMilestone())
                Calldorado.j(it, "reminder_created_${logPointsHelper.getReminderCreatedCount().dayOfMonthSuffix()}")
        }

        // On Android 13+ without the permission, the dialog takes over, and the dialog and
        // permission callbacks handle the toast and the back-stack pop.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && !hasNotificationPermission()) {
            showNotificationPermissionDialog()
        } else {
            Toast.makeText(activity, R.string.reminder_created, Toast.LENGTH_LONG).show()
            parentFragmentManager.popBackStack()
        }
    }

    /**
     * Deletion happens only after the positive button. The view model delete, the toast and the
     * pop run in that order inside the click handler.
     */
    private fun showDeleteReminderPopup() {
        context?.let { ctx ->
            AlertDialog.Builder(
                ctx,
                R.style.AppCompatAlertDialogStyle
            )
                .setTitle(ctx.getString(R.string.delete_task))
                .setMessage(ctx.getString(R.string.delete_reminder_confirm))
                .setNegativeButton(ctx.getString(R.string.no), null)
                .setPositiveButton(ctx.getString(R.string.yes)) { _, _ ->
                    viewModel.deleteReminder()
                    Toast.makeText(ctx, getString(R.string.reminder_deleted), Toast.LENGTH_SHORT)
                        .show()
                    parentFragmentManager.popBackStack()
                }
                .show()
        }
    }

    @RequiresApi(Build.VERSION_CODES.TIRAMISU)
    private fun showNotificationPermissionDialog() {
        // When the system will no longer show the request, the second button opens app settings
        // instead of asking again.
        val isNeverAskAgain =
            OptinApi.Permission.isNeverAskAgain(activity, Manifest.permission.POST_NOTIFICATIONS)
        val negativeBtn =
            if (isNeverAskAgain) getString(R.string.go_to_settings) else getString(R.string.dont_allow)
        LocationDialog(
            getString(R.string.create_reminder),
            getString(R.string.reminders_need_permission),
            getString(R.string.no),
            negativeBtn,
            {
                // The first callback reports notifications as off and closes the screen through
                // showNotificationsEnabledToast.
                showNotificationsEnabledToast(false)
            }, {
                if (isNeverAskAgain) {
                    launchSettingsActivity()
                } else {
                    // The launcher result goes through notificationPermissionWasGranted into
                    // showNotificationsEnabledToast, which shows the outcome and pops the screen.
                    permissionsLauncher.launch(arrayOf(Manifest.permission.POST_NOTIFICATIONS))

                    OptinApi.Permission.requestPermission(
                        context,
                        Manifest.permission.POST_NOTIFICATIONS
                    )
                }
            }
        ).show(parentFragmentManager, "")
    }

    /**
     * Every caller gets the pop along with the toast, so this is also the exit point after the
     * permission flow.
     */
    private fun showNotificationsEnabledToast(isEnabled: Boolean) {
        Toast.makeText(
            activity,
            if (isEnabled) R.string.reminders_turned_on else R.string.reminders_turned_off,
            Toast.LENGTH_LONG
        )
            .show()
        parentFragmentManager.popBackStack()
    }

    /**
     * Back saves when the view model allows it and otherwise just leaves; both branches return
     * true.
     */
    override fun handleOnBackPressed(): Boolean {
        if(viewModel.canSave())
            saveReminder()
        else
            parentFragmentManager.popBackStack()
        return true
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = DataBindingUtil.inflate(inflater, R.layout.add_reminder_fragment, container, false)

        // The MapView has to receive the fragment's lifecycle calls; this one and the overrides
        // below forward onCreate, onStart, onResume, onPause, onStop and onDestroy.
        binding.mapView.onCreate(savedInstanceState)
        changeMapState(false)

        return binding.root
    }

    override fun onMapClick(point: LatLng) {
        viewModel.onLocationSelected(point)
    }

    /**
     * Returning true marks the click as handled, so the map's default marker behaviour is skipped
     * and only this camera animation runs.
     */
    override fun onMarkerClick(marker: Marker): Boolean {
        moveMapCamera(marker.position, false)
        return true
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initView()

    }

    override fun onStart() {
        super.onStart()
        binding.mapView.onStart()
    }

    override fun onResume() {
        super.onResume()
        binding.mapView.onResume()
    }

    override fun onPause() {
        // The map is paused and stopped before the fragment's own super calls, the reverse of the
        // start and resume order.
        binding.mapView.onPause()
        super.onPause()
    }

    override fun onStop() {
        binding.mapView.onStop()
        super.onStop()
    }

    override fun onDestroyView() {
        // The map view is destroyed together with the fragment's view, while binding still points
        // to it.
        binding.mapView.onDestroy()
        super.onDestroyView()
    }

}
