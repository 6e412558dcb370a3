/*
 * Shows the user's email reminders and opens the add or edit screen only once location permissions
 * are in place, plus notification permission on Android 13 and later. The view model's reminders
 * flow fills the list and switches the empty messages on and off. Tapping add or an item either
 * opens AddReminderFragment through the parent fragment manager or runs one step of a permission
 * request chain that depends on the Android version. A shared multiple-permission launcher reports
 * the result, which opens the pending reminder or shows a denied dialog. On resume, a one-off
 * check warns when permissions are missing while reminders exist, and a shared-preferences flag
 * keeps that warning from repeating.
 */
package info.myapp.allemailaccess.reminder.screens

import android.Manifest
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import androidx.activity.result.contract.ActivityResultContracts
import androidx.annotation.RequiresApi
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope

import com.calldorado.Calldorado
import com.calldorado.optin.OptinApi

import info.myapp.allemailaccess.R
import info.myapp.allemailaccess.databinding.ReminderFragmentBinding
import info.myapp.allemailaccess.location_permission.BackgroundLocationDialog
import info.myapp.allemailaccess.location_permission.LocationDialog
import info.myapp.allemailaccess.location_permission.hasContextPermission
import info.myapp.allemailaccess.reminder.domain.model.EmailReminder
import info.myapp.allemailaccess.reminder.screens.add_reminder.AddReminderFragment
import info.myapp.allemailaccess.reminder.screens.adpater.ReminderAdapter
import info.myapp.allemailaccess.reminder.sp.SharedPreferenceHelper
import info.myapp.allemailaccess.utilities.getDisplayHeight
import info.myapp.allemailaccess.utilities.getFormattedHtmlString
import info.myapp.allemailaccess.utilities.getHtmlString

import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.launchIn
import kotlinx.coroutines.flow.onEach
import kotlinx.coroutines.launch

import org.koin.androidx.viewmodel.ext.android.viewModel

import kotlin.math.roundToInt

/**
 * Implements the adapter's item callback, so item taps and delete actions from the list come back
 * to itemSelected and itemDeleted.
 */
class ReminderFragment : Fragment(), ReminderAdapter.IReminderItemCallback {

    /**
     * Resolved lazily through Koin on first access.
     */
    private val viewModel: ReminderViewModel by viewModel()
    /**
     * Assigned in onCreateView, so it must not be read before the view exists.
     */
    private lateinit var binding: ReminderFragmentBinding

    /**
     * The reminder tapped while permissions were missing, kept so the permission result callback
     * can open it afterwards. Null means a new reminder. openAddReminderFragment clears it after
     * every navigation.
     */
    private var lastSelectedReminder: EmailReminder? = null

    /**
     * The running revocation check. It is cancelled on pause and before each relaunch, so at most
     * one check runs at a time.
     */
    private var job: Job? = null

    /**
     * Stays true until one revocation check runs to completion. It is an instance field, so a
     * newly created fragment checks again.
     */
    private var shouldCheckPermissions = true

    /**
     * Shared by every location request and by the first notification request path. Properties are
     * initialised during construction, so registration happens before the fragment is created, as
     * the Activity Result API requires.
     */
    private val permissionsLauncher =
        registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { isGranted ->
            if (hasBackgroundLocationPermission() && hasFineLocationPermission()) {
                // Before Android 10 the background check always returns true, so fine location
                // alone is enough to get here.
                openAddReminderFragment(lastSelectedReminder, false)
            } else {
                // The result map holds only the permissions asked for in that request, so a dialog
                // appears only when the matching permission was requested and came back false. For
                // example, on API 29 a request for fine plus background that returns {FINE: true,
                // BACKGROUND: false} gives true here.
                val didBgPermissionChange =
                    Build.VERSION.SDK_INT == Build.VERSION_CODES.Q && backgroundPermissionWasDenied(
                        isGranted
                    )
                // Applies only on API 28 and below. On API 30 and later neither flag can be true,
                // so a denial there shows no dialog.
                val didFgPermissionChange =
                    Build.VERSION.SDK_INT <= Build.VERSION_CODES.P && finePermissionWasDenied(
                        isGranted
                    )
                // When both flags are true, only the background dialog is shown.
                if (didBgPermissionChange) {
                    showBackgroundLocationDeniedDialog()
                } else if (didFgPermissionChange) {
                    showFinePermissionDeniedDialog()
                }
            }
        }

    /**
     * Used only by the revoked-notification dialogs. It reports the outcome with a toast instead
     * of navigating.
     */
    private val permissionsLauncher2 =
        registerForActivityResult(ActivityResultContracts.RequestMultiplePermissions()) { isGranted ->
            val wasGranted = notificationPermissionWasGranted(isGranted)
            showNotificationsEnabledToast(wasGranted)
        }

    /**
     * The result is ignored. When the user comes back from settings, onResume runs again, but the
     * revocation check repeats only if shouldCheckPermissions is still true.
     */
    private val settingsLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
            // The result is not used
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // API 33 and later use the typed getParcelable overload. Older versions cast with as?,
        // which gives null for a missing key or a value of another type.
        val openedFromNotification = if (Build.VERSION.SDK_INT >= 33) {
            arguments?.getParcelable(REMINDER_KEY, EmailReminder::class.java)
        } else {
            arguments?.getParcelable<Parcelable?>(REMINDER_KEY) as? EmailReminder
        }

        // Runs only on first creation. After recreation the fragment manager restores the back
        // stack, which already contains the add screen, so opening it again would push a second
        // copy.
        if (savedInstanceState == null) {
            openedFromNotification?.let { openAddReminderFragment(it, true) }
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding =
            DataBindingUtil.inflate(inflater, R.layout.reminder_fragment, container, false)

        // Limits the sheet to 80% of the display height. For example, a height of 2400 gives 1920.
        // With no context the limit becomes 0.
        binding.root.maxHeight = ((context?.let { it.getDisplayHeight() } ?: 0) * 0.8f).roundToInt()

        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        initView()
    }

    private fun initView() {

        // The sheet is expanded only when the host activity implements IExpandSheetCallback;
        // otherwise that step is skipped without error.
        binding.imageAddReminder.setOnClickListener {
            (activity as? IExpandSheetCallback)?.expandBottomSheet()

            Calldorado.j(it.context, "location_feature_pressed")
            // A new reminder opens only when every required permission is granted. Otherwise a
            // single step of the request chain runs, and the user has to tap again to move on.
            if (hasAllPermissions()) {
                openAddReminderFragment(null, false)
            } else {
                requestLocationPermission()
            }
        }

        // The fragment passes itself, so the adapter's callbacks reach itemSelected and
        // itemDeleted.
        val adapter = ReminderAdapter(this)

        binding.rvReminder.isNestedScrollingEnabled = false
        binding.rvReminder.adapter = adapter

        // Each emission replaces the adapter list with a fresh copy and switches between the empty
        // messages and the list. The collection runs on the view's lifecycleScope, so it ends
        // with the view.
        viewModel.reminders.onEach { reminders ->
            adapter.submitList(reminders.toMutableList())

            binding.textEmptyMsg.visibility = if (reminders.isEmpty()) {
                View.VISIBLE
            } else {
                View.GONE
            }

            binding.textEmptySubMsg.visibility = if (reminders.isEmpty()) {
                View.VISIBLE
            } else {
                View.GONE
            }

            binding.rvReminder.visibility = if (reminders.isNotEmpty()) {
                View.VISIBLE
            } else {
                View.GONE
            }
        }.launchIn(viewLifecycleOwner.lifecycleScope)
    }

    /**
     * Uses the same gate as the add button, but stores the reminder so that a successful location
     * result can open it.
     */
    override fun itemSelected(reminder: EmailReminder) {
        if (hasAllPermissions()) {
            openAddReminderFragment(reminder, false)
        } else {
            lastSelectedReminder = reminder
            requestLocationPermission()
        }
    }

    override fun itemDeleted(reminder: EmailReminder) {
        // Only forwards to the view model. Any change to the list comes through the reminders flow
        // collected in initView.
        viewModel.deleteReminder(reminder)
    }

    /**
     * Called on API 31 and later when fine location is missing, for example when the user granted
     * only approximate location. When a rationale is due, a dialog sends the user to settings;
     * otherwise the system prompt asks for fine location directly.
     */
    @RequiresApi(Build.VERSION_CODES.S)
    fun requestUpgradeToFineLocation() {
        val thisContext = context ?: return
        val shouldShowRequestPermissionRationale =
            shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)

        if (shouldShowRequestPermissionRationale) {
            LocationDialog(
                getString(R.string.prox_fine_location_required_title),
                thisContext.getHtmlString(
                    R.string.proximity_reminder_location_permission_settings_fine_location_msg
                ),
                getString(R.string.location_disabled_cancel_btn),
                getString(R.string.location_disabled_settings_btn),
                onPositiveButtonClicked = {
                    launchSettingsActivity()
                }
            ).show(parentFragmentManager, LOCATION_DIALOG_TAG)
        } else {
            permissionsLauncher.launch(arrayOf(Manifest.permission.ACCESS_FINE_LOCATION))
        }
    }

    /**
     * The first matching branch wins, so each tap asks for one thing. For example, on API 33 with
     * background and notification both missing, the first tap handles background and a later tap
     * reaches notification. The Q branch runs on API 29, and on later versions only when no
     * earlier branch matched.
     */
    private fun requestLocationPermission() {
        when {
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.R && !hasBackgroundLocationPermission() -> {
                requestBackgroundLocationR()
            }

            Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !hasFineLocationPermission() -> {
                requestUpgradeToFineLocation()
            }

            Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU && !hasNotificationPermission() -> {
                requestNotificationPermission()
            }

            Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q -> {
                requestBackgroundLocationQ()
            }

            else -> {
                requestForegroundLocationM()
            }
        }
    }

    @RequiresApi(Build.VERSION_CODES.R)
    private fun requestBackgroundLocationR() {
        val thisContext = context ?: return
        val hasForegroundLocation =
            thisContext.hasContextPermission(Manifest.permission.ACCESS_FINE_LOCATION) ||
                    thisContext.hasContextPermission(Manifest.permission.ACCESS_COARSE_LOCATION)
        val shouldShowRequestPermissionRationale =
            shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_BACKGROUND_LOCATION)

        BackgroundLocationDialog(
            onSettingsClicked = {
                val grantBackgroundPermission =
                    shouldShowRequestPermissionRationale && hasForegroundLocation

                if (grantBackgroundPermission) {
                    permissionsLauncher.launch(
                        arrayOf(
                            Manifest.permission.ACCESS_BACKGROUND_LOCATION
                        )
                    )
                } else {
                    launchSettingsActivity()
                }
            }
        ).show(parentFragmentManager, LOCATION_DIALOG_TAG)
    }

    @RequiresApi(api = Build.VERSION_CODES.Q)
    private fun requestBackgroundLocationQ() {
        val shouldShowRequestPermissionRationale =
            shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_BACKGROUND_LOCATION)
        val permissions =
            arrayOf(
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_BACKGROUND_LOCATION
            )

        if (shouldShowRequestPermissionRationale) {
            permissionsLauncher.launch(permissions)
        } else {
            BackgroundLocationDialog(
                onSettingsClicked = { launchSettingsActivity() }
            ).show(
                parentFragmentManager,
                LOCATION_DIALOG_TAG
            )
        }
    }

    /**
     * Used below API 29. The system prompt is launched only when the rationale flag is true. When
     * it is false, a dialog points the user to the app settings.
     */
    private fun requestForegroundLocationM() {
        val thisContext = context ?: return
        val shouldShowRequestPermissionRationale =
            shouldShowRequestPermissionRationale(Manifest.permission.ACCESS_FINE_LOCATION)

        if (!shouldShowRequestPermissionRationale) {
            LocationDialog(
                getString(R.string.prox_location_required_title),
                thisContext.getFormattedHtmlString(
                    R.string.proximity_reminder_location_permission_desc,
                    getString(R.string.permission_settings)
                ),
                getString(R.string.location_disabled_cancel_btn),
                getString(R.string.location_disabled_settings_btn),
                onPositiveButtonClicked = {
                    launchSettingsActivity()
                }
            ).show(parentFragmentManager, LOCATION_DIALOG_TAG)
        } else {
            permissionsLauncher.launch(arrayOf(Manifest.permission.ACCESS_FINE_LOCATION))
        }
    }

    @RequiresApi(Build.VERSION_CODES.TIRAMISU)
    private fun requestNotificationPermission() {
        val thisContext = context ?: return
        val thisActivity = activity ?: return
        val permission = Manifest.permission.POST_NOTIFICATIONS
        val isNeverAskAgain: Boolean = OptinApi.Permission.isNeverAskAgain(thisActivity, permission)

        if (isNeverAskAgain) {
            LocationDialog(
                getString(R.string.notification_permission_title),
                getString(R.string.notification_permission_disabled_reminders_disabled_desc),
                getString(R.string.location_disabled_cancel_btn),
                getString(R.string.notification_permission_settings_btn),
                onNegativeButtonClicked = {
                    openAddReminderFragment(lastSelectedReminder, false)
                },
                onPositiveButtonClicked = {
                    launchSettingsActivity()
                }
            ).show(parentFragmentManager, LOCATION_DIALOG_TAG)
        } else {
            permissionsLauncher.launch(arrayOf(permission))

            OptinApi.Permission.requestPermission(
                thisContext,
                permission
            )
        }
    }

    /**
     * Only the reminder's id is passed, and a null id opens an empty form. Replacing
     * fragment_container and adding the transaction to the back stack lets back return to this
     * list.
     */
    private fun openAddReminderFragment(
        reminder: EmailReminder?,
        isFromNotification: Boolean
    ) {
        val addReminderFragment =
            AddReminderFragment.newInstance(reminder?.id, isFromNotification)
        parentFragmentManager.beginTransaction()
            .replace(R.id.fragment_container, addReminderFragment)
            .addToBackStack(null)
            .commit()
        // Cleared after every navigation, so a stale selection is never reopened by a later
        // permission result.
        lastSelectedReminder = null
    }

    /**
     * Opens the system page with this app's details. If the fragment is detached, the package part
     * is empty.
     */
    private fun launchSettingsActivity() {
        val intent =
            Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
                data = Uri.fromParts("package", context?.packageName ?: "", null)
            }
        settingsLauncher.launch(intent)
    }

    /**
     * Returns true only when it showed the dialog, which makes onResume skip the notification
     * check, so each resume shows at most one dialog. The flag allows one warning per revocation.
     * For example: flag false, background missing and reminders present, so the flag is set and
     * the dialog shown. Later, with both permissions granted again, the flag is reset and can fire
     * next time.
     */
    private fun checkLocationPermissionRevoked(hasReminders: Boolean): Boolean {
        val thisContext = context ?: return false
        // The same "MyPreferences" file is opened by the notification check, so both flags live
        // side by side through SharedPreferenceHelper.
        val sharedPreferences =
            thisContext.getSharedPreferences(
                "MyPreferences",
                Context.MODE_PRIVATE
            )
        val spHelper = SharedPreferenceHelper(sharedPreferences)
        val isDialogShown = spHelper.locationPermissionRevokedDialogShown
        // Counts as revoked when either background or fine location is missing.
        val permissionsRevoked =
            !hasBackgroundLocationPermission() || !hasFineLocationPermission()

        if (permissionsRevoked && !isDialogShown && hasReminders) {
            spHelper.locationPermissionRevokedDialogShown = true
            showLocationPermissionRevokedDialog()
            return true
        } else if (hasBackgroundLocationPermission() && hasFineLocationPermission() &&
            isDialogShown
        ) {
            spHelper.locationPermissionRevokedDialogShown = false
        }

        return false
    }

    @RequiresApi(Build.VERSION_CODES.TIRAMISU)
    private fun checkNotificationPermissionRevoked(hasReminders: Boolean): Boolean {
        val thisContext = context ?: return false
        val sharedPreferences =
            thisContext.getSharedPreferences(
                "MyPreferences",
                Context.MODE_PRIVATE
            )
        val spHelper = SharedPreferenceHelper(sharedPreferences)
        val isDialogShown = spHelper.notificationPermissionRevokedDialogShown
        val permissionsRevoked = !hasNotificationPermission()

        if (permissionsRevoked && !isDialogShown && hasReminders) {
            spHelper.notificationPermissionRevokedDialogShown = true
            showNotificationPermissionRevokedDialog()
            return true
        } else if (hasNotificationPermission() && isDialogShown) {
            spHelper.notificationPermissionRevokedDialogShown = false
        }

        return false
    }

    private fun showLocationPermissionRevokedDialog() {
        // Chooses the message for the Android version: API 31 and later, API 29–30, or earlier.
        val messageResId = when {
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.S -> R.string.location_permission_revoked_reminders_disabled_s
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q -> R.string.location_permission_revoked_reminders_disabled_q
            else -> R.string.location_permission_revoked_reminders_disabled_pre_q
        }

        // Cancel does not simply close the dialog. It opens a second dialog that states the
        // reminders will stay disabled.
        LocationDialog(
            getString(R.string.prox_location_required_title),
            getString(messageResId),
            getString(R.string.location_disabled_cancel_btn),
            getString(R.string.location_disabled_settings_btn),
            onNegativeButtonClicked = {
                showLocationDisableRemindersDialog()
            },
            onPositiveButtonClicked = {
                launchSettingsActivity()
            }
        ).show(parentFragmentManager, LOCATION_DIALOG_TAG)
    }

    @RequiresApi(Build.VERSION_CODES.TIRAMISU)
    private fun showNotificationPermissionRevokedDialog() {
        val permission = Manifest.permission.POST_NOTIFICATIONS
        val isNeverAskAgain: Boolean = OptinApi.Permission.isNeverAskAgain(activity, permission)

        LocationDialog(
            getString(R.string.notification_permission_title),
            getString(R.string.notification_permission_disabled_reminders_disabled_desc),
            getString(R.string.location_disabled_cancel_btn),
            if (isNeverAskAgain) getString(R.string.notification_permission_settings_btn) else
                getString(R.string.notification_permission_positive_btn),
            onNegativeButtonClicked = {
                showNotificationDisableRemindersDialog()
            },
            onPositiveButtonClicked = {
                if (isNeverAskAgain) {
                    launchSettingsActivity()
                } else {
                    permissionsLauncher2.launch(arrayOf(permission))
                    OptinApi.Permission.requestPermission(context, permission)
                }
            }
        ).show(parentFragmentManager, LOCATION_DIALOG_TAG)
    }

    /**
     * The second step after the revoked-location dialog is cancelled. Its positive button still
     * offers settings, and its negative button just closes the dialog.
     */
    private fun showLocationDisableRemindersDialog() {
        LocationDialog(
            getString(R.string.location_disable_reminders_alert_title),
            getString(R.string.location_disable_reminders_alert_desc),
            getString(R.string.location_disable_reminders_alert_negative_btn),
            getString(R.string.location_disable_reminders_alert_positive_btn),
            onPositiveButtonClicked = {
                launchSettingsActivity()
            }
        ).show(parentFragmentManager, LOCATION_DIALOG_TAG)
    }

    @RequiresApi(Build.VERSION_CODES.TIRAMISU)
    private fun showNotificationDisableRemindersDialog() {
        val permission = Manifest.permission.POST_NOTIFICATIONS
        val isNeverAskAgain: Boolean = OptinApi.Permission.isNeverAskAgain(activity, permission)

        LocationDialog(
            getString(R.string.notification_permission_title),
            getString(R.string.notification_permission_disable_reminders_desc),
            getString(R.string.location_disable_reminders_alert_negative_btn),
            if (isNeverAskAgain) getString(R.string.notification_permission_settings_btn) else
                getString(R.string.notification_permission_positive_btn),
            onNegativeButtonClicked = {
                Toast.makeText(
                    activity,
                    R.string.location_disable_reminders_alert_title,
                    Toast.LENGTH_LONG
                ).show()
            },
            onPositiveButtonClicked = {
                if (isNeverAskAgain) {
                    launchSettingsActivity()
                } else {
                    permissionsLauncher2.launch(arrayOf(permission))
                    OptinApi.Permission.requestPermission(context, permission)
                }
            }
        ).show(parentFragmentManager, LOCATION_DIALOG_TAG)
    }

    /**
     * Runs in the fragment's lifecycleScope, not the view's. first() waits for the first list the
     * flow emits.
     */
    override fun onResume() {
        super.onResume()

        if (shouldCheckPermissions) {
            // Cancels any earlier check that is still running, so two checks cannot show dialogs
            // at the same time.
            job?.cancel()
            job =
                lifecycleScope.launch {
                    val hasReminders = (viewModel.reminders.first()).isNotEmpty()
                    val isLocationRevoked = checkLocationPermissionRevoked(hasReminders)

                    if (!isLocationRevoked && Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                        checkNotificationPermissionRevoked(hasReminders)
                    }

                    // Set only after both checks finish. If onPause cancels the job first, the
                    // flag stays true and the next resume tries again.
                    shouldCheckPermissions = false
                }
        }
    }

    override fun onPause() {
        super.onPause()
        job?.cancel()
    }

    /**
     * Below API 33, notification permission is not required. Below API 29, the background check is
     * always true, so only fine location counts.
     */
    private fun hasAllPermissions(): Boolean {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            hasFineLocationPermission() && hasBackgroundLocationPermission() &&
                    hasNotificationPermission()
        } else {
            hasFineLocationPermission() && hasBackgroundLocationPermission()
        }
    }

    private fun hasFineLocationPermission(): Boolean {
        // Every permission helper returns false when the fragment is detached.
        val thisContext = context ?: return false
        return thisContext.hasContextPermission(Manifest.permission.ACCESS_FINE_LOCATION)
    }

    private fun hasBackgroundLocationPermission(): Boolean {
        val thisContext = context ?: return false

        // Background location is not a separate permission before API 29, so it counts as granted.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            thisContext.hasContextPermission(Manifest.permission.ACCESS_BACKGROUND_LOCATION)
        } else {
            true
        }
    }

    private fun hasNotificationPermission(): Boolean {
        val thisContext = context ?: return false

        // Notifications need a runtime permission only from API 33, so earlier versions count as
        // granted.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            thisContext.hasContextPermission(Manifest.permission.POST_NOTIFICATIONS)
        } else {
            true
        }
    }

    @RequiresApi(Build.VERSION_CODES.TIRAMISU)
    private fun showBackgroundLocationDeniedDialog() {
        val thisContext = context ?: return
        LocationDialog(
            getString(R.string.prox_location_required_title),
            thisContext.getHtmlString(
                R.string.proximity_reminder_location_permission_background_perm_denied_msg
            ),
            null,
            getString(R.string.permission_denied_ok_btn),
        ).show(parentFragmentManager, LOCATION_DIALOG_TAG)
    }

    /**
     * Shown from the launcher result when fine location was requested and refused on API 28 or
     * below.
     */
    private fun showFinePermissionDeniedDialog() {
        val thisContext = context ?: return
        LocationDialog(
            getString(R.string.prox_location_required_title),
            thisContext.getHtmlString(
                R.string.proximity_reminder_location_permission_settings_fine_permission_denied_msg
            ),
            null,
            getString(R.string.permission_denied_ok_btn),
        ).show(parentFragmentManager, LOCATION_DIALOG_TAG)
    }

    @RequiresApi(Build.VERSION_CODES.TIRAMISU)
    private fun backgroundPermissionWasDenied(permissions: Map<String, Boolean>): Boolean {
        return !permissions.isEmpty() &&
                permissions.any { !it.value && it.key == Manifest.permission.ACCESS_BACKGROUND_LOCATION }
    }

    /**
     * The fine-location version of the same test, used by the launcher result only on API 28 and
     * below.
     */
    private fun finePermissionWasDenied(permissions: Map<String, Boolean>): Boolean {
        return !permissions.isEmpty() &&
                permissions.any { !it.value && it.key == Manifest.permission.ACCESS_FINE_LOCATION }
    }

    private fun notificationPermissionWasGranted(permissions: Map<String, Boolean>): Boolean {
        // Below API 33 this counts as granted. From API 33 it needs a POST_NOTIFICATIONS entry set
        // to true.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            !permissions.isEmpty() &&
                    permissions.any { it.value && it.key == Manifest.permission.POST_NOTIFICATIONS }
        } else {
            true
        }
    }

    /**
     * Shows one long toast, using the enabled or disabled message according to the flag.
     */
    private fun showNotificationsEnabledToast(notificationsEnabled: Boolean) {
        val messageResId = if (notificationsEnabled) {
            R.string.notification_permission_enabled_msg
        } else {
            R.string.notification_permission_disabled_msg
        }

        Toast.makeText(
            activity,
            messageResId,
            Toast.LENGTH_LONG
        ).show()
    }

    companion object {

        /**
         * Every dialog here is shown under this one tag.
         */
        private const val LOCATION_DIALOG_TAG = "location_dialog"

        /**
         * Key used both by newInstance and by onCreate to pass the reminder to open.
         */
        private const val REMINDER_KEY = "reminder"

        /**
         * A null reminder is stored as a null parcelable, so onCreate opens nothing and the list
         * is shown.
         */
        fun newInstance(reminder: EmailReminder?): ReminderFragment {
            val fragment = ReminderFragment()
            val bundle = Bundle()
            bundle.putParcelable(REMINDER_KEY, reminder)
            fragment.arguments =
                bundle
            return fragment
        }
    }

}
