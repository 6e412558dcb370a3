/*
 * Hosts the main screen: a toolbar with a navigation drawer, a main fragment frame, and a bottom
 * sheet holding the reminder fragment. onCreate starts the opt-in flow, inflates the layout, wires
 * the drawer items to fragment switches, external screens and consent prompts, and records
 * permission and consent snapshots that refreshCallSettings later compares against. When opt-in
 * finishes, the consent prompt runs, and its callbacks lead to checkPremiumAccess, which either
 * shows the paywall or opens edit mode once. onResume refreshes the premium UI, counts sessions
 * and daily use in shared preferences, may trigger the rating prompt, and performs a one-time
 * initial navigation guarded by navigatedToFragment and resumeHandled.
 */
package info.myapp.allemailaccess.presentation.main.ui

import android.Manifest
import android.annotation.SuppressLint
import android.app.ActivityOptions
import android.app.AlertDialog
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.content.res.Configuration
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Parcelable
import android.util.Log
import android.view.Menu
import android.view.MenuItem
import android.view.View
import android.widget.Toast
import androidx.activity.OnBackPressedCallback
import androidx.appcompat.app.ActionBarDrawerToggle
import androidx.fragment.app.Fragment
import androidx.lifecycle.lifecycleScope
import androidx.preference.PreferenceManager
import com.calldorado.Calldorado
import com.calldorado.inappupdate.InAppUpdateActivity
import com.calldorado.optin.OptinApi
import com.calldorado.optin.OptinCallback
import com.calldorado.optin.OptinPermission
import com.calldorado.ui.settings.SettingsActivity
import com.google.android.gms.oss.licenses.OssLicensesMenuActivity
import com.google.android.material.bottomsheet.BottomSheetBehavior
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import info.myapp.allemailaccess.AllEmailAccessApplication
import info.myapp.allemailaccess.R
import info.myapp.allemailaccess.attachments.AttachmentsFragment
import info.myapp.allemailaccess.calendar.ui.CalendarDayEventsFragment
import info.myapp.allemailaccess.calendar.ui.CalendarFragment
import info.myapp.allemailaccess.calendar.ui.IFragmentNavigator
import info.myapp.allemailaccess.databinding.ActivityMainBinding
import info.myapp.allemailaccess.domain.repositories.remoteconfig.usecases.GetLegalUrlsUseCase
import info.myapp.allemailaccess.helper.DialogsUtils
import info.myapp.allemailaccess.helper.ThirdParties
import info.myapp.allemailaccess.location_permission.hasActivityPermission
import info.myapp.allemailaccess.logpoints.LogPointsHelper
import info.myapp.allemailaccess.onboarding.OnBoardingActivity
import info.myapp.allemailaccess.presentation.base.cmp.CMPManager
import info.myapp.allemailaccess.presentation.base.extensions.observeFlow
import info.myapp.allemailaccess.presentation.editproviders.ui.EditModeActivity
import info.myapp.allemailaccess.presentation.home.ui.HomeFragment
import info.myapp.allemailaccess.presentation.main.viewmodel.MainUiState
import info.myapp.allemailaccess.presentation.main.viewmodel.MainViewModel
import info.myapp.allemailaccess.presentation.main.viewmodel.State
import info.myapp.allemailaccess.rate_us.RateUsCustomDialog
import info.myapp.allemailaccess.reminder.domain.model.EmailReminder
import info.myapp.allemailaccess.reminder.screens.IExpandSheetCallback
import info.myapp.allemailaccess.reminder.screens.ReminderFragment
import info.myapp.allemailaccess.reminder.screens.add_reminder.AddReminderFragment
import info.myapp.allemailaccess.reminder.screens.base.BaseFragment
import info.myapp.allemailaccess.templates.ui.TemplateFragment
import info.myapp.allemailaccess.utilities.LoggingOptions
import info.myapp.allemailaccess.utilities.Util
import info.myapp.allemailaccess.utilities.isAppUpdated
import info.myapp.allemailaccess.utilities.isNetworkConnected
import info.myapp.allemailaccess.utilities.UtilsKt.launchAdFreeFlow
import org.koin.android.compat.ViewModelCompat
import org.koin.android.ext.android.inject
import org.koin.core.parameter.parametersOf
import org.koin.java.KoinJavaComponent
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import java.util.Calendar

/**
 * Implements IExpandSheetCallback and IFragmentNavigator so hosted fragments can expand the
 * reminder sheet and switch the main frame through this activity.
 */
class MainActivity : InAppUpdateActivity(), IExpandSheetCallback, IFragmentNavigator {

    /**
     * Assigned in onCreate right after showOptin; views are reached through this binding.
     */
    private lateinit var binding: ActivityMainBinding
    /**
     * Private "MyPreferences" file holding the template-feature flag, the app-enter count, and the
     * "EditMode" and "EditModeShown" flags; the session, daily-use and rating timestamps live in
     * the default shared preferences instead.
     */
    private lateinit var preferences: SharedPreferences

    /**
     * Created in setupDrawerToggle during onCreate; onPostCreate, onConfigurationChanged and
     * onOptionsItemSelected need it to be assigned already.
     */
    private lateinit var drawerToggle: ActionBarDrawerToggle
    /**
     * Created in setupReminderSheet; expandBottomSheet, setBottomSheetVisible and
     * collapseAndShowReminder all depend on it.
     */
    private lateinit var bottomSheet: BottomSheetBehavior<View>

    /**
     * Lazily created on first access, which is observeUiState in onCreate; the parameters are
     * evaluated at that moment: current connectivity, and whether opt-in still has to be shown for
     * the same permission list showOptin uses.
     */
    private val viewModel: MainViewModel by ViewModelCompat.viewModel(this, MainViewModel::class.java, null) {
        parametersOf(this.isNetworkConnected(), OptinApi.shouldShowOptin(this, getOptinPermissions()))
    }

    /**
     * Lazily resolved through Koin with this activity as its parameter; used for updateConsentInfo
     * in onCreate and for presentConsent from the share item and after opt-in.
     */
    private val cmpManager: CMPManager by KoinJavaComponent.inject(CMPManager::class.java, null) { parametersOf(this) }
    private val getLegalUrlsUseCase: GetLegalUrlsUseCase by inject()

    /**
     * Snapshot taken in onCreate; refreshCallSettings compares it with the current grant state, so
     * call toggles are switched on only when READ_PHONE_STATE was granted after onCreate.
     */
    private var hasPhoneStatePermission = false
    private var hasContactsPermission = false
    private var hasLocationPermission = false
    /**
     * True only when both the EULA and PRIVACY_POLICY entries equal true; a missing entry counts
     * as false.
     */
    private var calldoradoConsented = false

    /**
     * Set by navigateToFragment and cleared by the HomeFragment and edit-mode drawer items; while
     * true, onResume skips its initial navigation.
     */
    private var navigatedToFragment = false
    /**
     * Set in onResume and cleared in onStop, so the initial navigation block runs at most once per
     * start of the activity.
     */
    private var resumeHandled = false
    /**
     * Kept only in memory, so the rating prompt fires at most once per activity instance.
     */
    private var ratingPromptShown = false

    /**
     * Becomes true when opt-in is not needed, when opt-in finishes, or when the view model reports
     * State.Ready; the consent callbacks reach checkPremiumAccess only once it is true.
     */
    var adReady: Boolean = false

    private val backPressedCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            // Each attached BaseFragment except AddReminderFragment is asked in fragment-manager
            // order; the first one that returns true consumes the press and the loop stops.
            var consumed = false
            for (fragment in supportFragmentManager.fragments) {
                if (fragment is BaseFragment && fragment !is AddReminderFragment) {
                    consumed = fragment.handleOnBackPressed()
                    if (consumed) break
                }
            }
            // When no fragment consumed the press, the top back stack entry is popped if there is
            // one, and the activity finishes in either case.
            if (!consumed) {
                if (supportFragmentManager.backStackEntryCount > 0) supportFragmentManager.popBackStack()
                this@MainActivity.finish()
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Opt-in starts before the layout is inflated; its callbacks later use binding and the
        // permission snapshots, which are assigned further down in this method.
        showOptin()

        binding = ActivityMainBinding.inflate(layoutInflater)
        setContentView(binding.root)
        preferences = getSharedPreferences("MyPreferences", MODE_PRIVATE)

        setSupportActionBar(binding.toolbar.toolbar)
        binding.toolbar.logoView.visibility = View.GONE

        Util.applyWindowColors(this)
        setSnackbarContainer(binding.coordinatorLayout)

        binding.toolbar.premiumIcon.setOnClickListener {
            launchAdFreeFlow(this, LoggingOptions.State.PREMIUM_ICON)
        }

        applyLegalUrls()
        observeUiState()
        // Must run before anything calls setBottomSheetVisible or expandBottomSheet, because it
        // initializes bottomSheet.
        setupReminderSheet()
        // Also creates drawerToggle, which onPostCreate needs right after onCreate returns.
        setupClickListeners()

        // Permission snapshots taken before any opt-in result arrives; see refreshCallSettings.
        hasPhoneStatePermission = this.hasActivityPermission(Manifest.permission.READ_PHONE_STATE)
        hasContactsPermission = this.hasActivityPermission(Manifest.permission.READ_CONTACTS)
        hasLocationPermission = this.hasActivityPermission(Manifest.permission.ACCESS_COARSE_LOCATION)

        val consents = Calldorado.c(this)
        calldoradoConsented = consents[Calldorado.Condition.EULA] == true
                && consents[Calldorado.Condition.PRIVACY_POLICY] == true

        PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean(
            "dau_3rd_party_user_reloaded", true
        ).apply()

        Calldorado.j(this, "app_enter")

        // The stored count goes up on every onCreate; on a milestone the count is appended to the
        // name, so a count of 10 gives "app_enter_10th".
        val logPointsHelper = LogPointsHelper(preferences)
        logPointsHelper.incrementAppEnterCount()
        if (logPointsHelper.isAppEnterCountMilestone()) {
            val logPoint: Int = logPointsHelper.getAppEnterCount()
            Calldorado.j(this, String.format("app_enter_%sth", logPoint))
        }

        // After an update the template-feature dialog is shown once, then the key is set. On a
        // launch that is not an update, the key is set straight away, so a later update finds it
        // already true and does not show the dialog.
        if (this.isAppUpdated()) {
            preferences = getSharedPreferences("MyPreferences", MODE_PRIVATE)
            if (!preferences.getBoolean(Util.newTemplateFeatureKey, false)) {
                DialogsUtils().newTemplateFeature(this)
                preferences.edit().putBoolean(Util.newTemplateFeatureKey, true).apply()
            }
        } else {
            preferences.edit().putBoolean(Util.newTemplateFeatureKey, true).apply()
        }

        ThirdParties.startTracking(this)

        // Calendar fragments hide the sheet; Home, Template and Attachments fragments show it
        // collapsed. Any other fragment, including the ReminderFragment placed inside the sheet,
        // leaves it as it is.
        supportFragmentManager.addFragmentOnAttachListener { fm, f ->
            if (f is CalendarDayEventsFragment || f is CalendarFragment) {
                setBottomSheetVisible(false)
            } else if (f is HomeFragment || f is TemplateFragment || f is AttachmentsFragment) {
                setBottomSheetVisible(true)
            }
        }

        // The consent item in the drawer is shown only when the CMP callback reports content to
        // show.
        cmpManager.updateConsentInfo { showContent ->
            binding.navItemShare.visibility = if (showContent) View.VISIBLE else View.GONE
        }

        // Registered with this activity as the lifecycle owner, so it is removed when the activity
        // is destroyed.
        onBackPressedDispatcher.addCallback(this, backPressedCallback)
    }

    override fun onCreateOptionsMenu(menu: Menu): Boolean {
        menuInflater.inflate(R.menu.menu_main, menu)
        return true
    }

    /**
     * Returning false leaves Up handling to the drawer toggle via onOptionsItemSelected.
     */
    override fun onSupportNavigateUp() = false

    /**
     * Called by fragments through IExpandSheetCallback; bottomSheet must already exist.
     */
    override fun expandBottomSheet() {
        bottomSheet.setState(BottomSheetBehavior.STATE_EXPANDED)
    }

    /**
     * The tag is the fragment's canonical class name, so each fragment class has at most one
     * tagged entry. If the manager already holds a fragment with that tag, the back stack is
     * popped down to that entry and it stays on top. Otherwise the new fragment replaces the frame
     * and is pushed. Example: Home, then Calendar, then Home again pops the Calendar entry.
     */
    override fun navigateToFragment(newFragment: Fragment) {
        binding.drawerLayout.closeDrawers()
        navigatedToFragment = true
        val fragmentTag = newFragment.javaClass.canonicalName
        val fragment = supportFragmentManager.findFragmentByTag(fragmentTag)
        if (fragment == null) {
            val ft = supportFragmentManager.beginTransaction()
            ft.replace(R.id.fragment_frame_layout, newFragment, fragmentTag)
            ft.addToBackStack(fragmentTag)
            ft.commit()
        } else {
            supportFragmentManager.popBackStack(fragmentTag, 0)
        }
        // This check looks at the fragment that was found, so it applies only when returning to an
        // existing one; a newly added fragment is handled by the attach listener in onCreate.
        if (fragment is CalendarDayEventsFragment || fragment is CalendarFragment) {
            setBottomSheetVisible(false)
        } else if (fragment is HomeFragment || fragment is TemplateFragment || fragment is AttachmentsFragment) {
            setBottomSheetVisible(true)
        }
    }

    /**
     * Showing also collapses the sheet first; hiding only sets the container to GONE and keeps the
     * behavior's state.
     */
    private fun setBottomSheetVisible(show: Boolean) {
        val container = binding.fragmentContainer
        if (show) {
            bottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED)
            container.visibility = View.VISIBLE
        } else {
            container.visibility = View.GONE
        }
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        drawerToggle.onConfigurationChanged(newConfig)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The how-to-use item opens onboarding, but it is still passed on to the drawer toggle and
        // super, which decide the return value.
        if (item.itemId == R.id.menu_how_to_use) {
            openOnBoarding()
        }
        return drawerToggle.onOptionsItemSelected(item) || super.onOptionsItemSelected(item)
    }

    private fun openOnBoarding() {
        val intent = Intent(this, OnBoardingActivity::class.java)
        // Scene transition with no shared elements, so only the window transition applies.
        val options = ActivityOptions.makeSceneTransitionAnimation(this)
        startActivity(intent, options.toBundle())
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        // Syncs the drawer indicator with the restored open or closed state of the drawer.
        drawerToggle.syncState()
    }

    override fun onRequestPermissionsResult(
        requestCode: Int, permissions: Array<String>, grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // 200 is the request code used by showAttachments for WRITE_EXTERNAL_STORAGE. A grant
        // opens attachments; a denial with no rationale to show is treated as a permanent denial
        // and handed to Util.
        if (requestCode == 200) {
            if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                Calldorado.j(this, Util.sideNavAttachmentsPressedKey)
                navigateToFragment(AttachmentsFragment())
            } else {
                val shouldShowRequestPermissionRationale =
                    shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                if (!shouldShowRequestPermissionRationale) Util.handlePermanentlyDeniedPermission(this, requestCode)
            }
        }
    }

    @SuppressLint("StringFormatMatches")
    override fun onResume() {
        super.onResume()
        // Billing restarts on every resume; a null application instance or wrapper skips it
        // without error.
        AllEmailAccessApplication.getInstance()?.billingClientWrapper?.startBilling()
        // Premium is recognized only when isPremium is exactly true, so missing billing data shows
        // the free text and the premium icon.
        binding.titleText.text = if (
            AllEmailAccessApplication.getInstance()?.billingClientWrapper?.readPremiumData()?.isPremium == true
        ) getString(R.string.share_verification_text)
        else getString(R.string.share_verification_text_free)

        binding.toolbar.premiumIcon.visibility = if (
            AllEmailAccessApplication.getInstance()?.billingClientWrapper?.readPremiumData()?.isPremium == true
        ) View.GONE else View.VISIBLE

        trackSessionEvents()

        // Any exception while reading the remote flag counts as disabled.
        val isInAppRatingEnabled = try {
            FirebaseRemoteConfig.getInstance().getValue("in_app_rating_controller").asBoolean()
        } catch (ex: Exception) {
            false
        }

        if (isInAppRatingEnabled) maybeShowRatingPrompt()

        // Runs once per start and only when nothing has navigated yet and attachments are not
        // open. A showcase fresh install opens Home, and a "from_calender" extra then opens
        // Calendar on top. resumeHandled is set even when neither applies.
        if (!navigatedToFragment && !AttachmentsFragment.isOpen() && !resumeHandled) {
            if (Util.getShowCaseFreshInstall(this)) {
                navigateToFragment(HomeFragment())
            }

            resumeHandled = true

            if (intent.extras != null) {
                val fromNotif = intent.getBooleanExtra("from_calender", false)
                if (fromNotif) navigateToFragment(CalendarFragment())
            }
        }
        // Runs on every resume, after the navigation above.
        checkForUpdate()
    }

    override fun onStop() {
        super.onStop()
        // Re-arms the one-time navigation block for the next onResume.
        resumeHandled = false
    }

    /**
     * Creates drawerToggle first, so this must stay in onCreate before onPostCreate.
     */
    private fun setupClickListeners() {
        setupDrawerToggle()

        binding.bottomLayout.setOnClickListener {
            Calldorado.j(this, Util.sideNavCalendarPressedKey)
            Calldorado.j(this, Util.calendarOverviewKey)
            navigateToFragment(CalendarFragment())
        }

        // Opens Home, then clears navigatedToFragment, which navigateToFragment has just set;
        // after the next stop and resume, onResume may run its initial navigation again.
        binding.navItemSettings.setOnClickListener {
            navigateToFragment(HomeFragment())
            binding.drawerLayout.closeDrawers()
            navigatedToFragment = false
            Calldorado.j(this, Util.sideNavHomePressedKey)
        }

        binding.navItemRate.setOnClickListener { handleRateClick() }

        binding.contentLayout.setOnClickListener {
            launchAdFreeFlow(this, LoggingOptions.State.PAYWALL_DEFAULT)
        }

        binding.navItemContacts.setOnClickListener {
            navigateToFragment(TemplateFragment())
            Calldorado.j(this, Util.sideNavTemplatesPressedKey)
        }

        // Opening attachments is permission-gated on older API levels; see showAttachments.
        binding.navItemHome.setOnClickListener { showAttachments() }

        // Writes the "EditMode" flag, which is a different key from the "EditModeShown" flag read
        // elsewhere, and starts edit mode without the should_start_cdo extra that openEditMode
        // adds.
        binding.navItemEvents.setOnClickListener {
            preferences.edit().putBoolean("EditMode", true).apply()
            startActivity(Intent(this, EditModeActivity::class.java))
            binding.drawerLayout.closeDrawers()
            navigatedToFragment = false
            Calldorado.j(this, Util.sideNavEditPressedKey)
        }

        binding.navItemLogout.setOnClickListener {
            openSettings()
            binding.drawerLayout.closeDrawers()
        }

        // Opens the EULA URL in a browser; when the use case returns null, nothing happens and the
        // drawer stays open.
        binding.navItemAbout.setOnClickListener {
            getLegalUrlsUseCase.execute()?.let { urls ->
                val i = Intent().apply {
                    action = Intent.ACTION_VIEW
                    addCategory(Intent.CATEGORY_BROWSABLE)
                    data = Uri.parse(urls.eulaUrl)
                }
                startActivity(i)
                binding.drawerLayout.closeDrawers()
            }
        }

        // Same flow as the EULA item, but with the privacy policy URL.
        binding.navItemSync.setOnClickListener {
            getLegalUrlsUseCase.execute()?.let { urls ->
                val i = Intent().apply {
                    action = Intent.ACTION_VIEW
                    addCategory(Intent.CATEGORY_BROWSABLE)
                    data = Uri.parse(urls.privacyPolicyUrl)
                }
                startActivity(i)
                binding.drawerLayout.closeDrawers()
            }
        }

        // The item is disabled until a consent callback re-enables it on the UI thread. Completion
        // refreshes the view model and shows a message when it is non-empty; error and failure
        // mark consent as not required. alwaysShow is true here, unlike the prompt after opt-in.
        binding.navItemShare.setOnClickListener {
            binding.navItemShare.isEnabled = false

            try {
                cmpManager.presentConsent(
                    alwaysShow = true,
                    onCompleted = { message ->
                        viewModel.refresh()
                        runOnUiThread {
                            binding.navItemShare.isEnabled = true
                            if (!message.isNullOrEmpty()) Toast.makeText(this, message, Toast.LENGTH_SHORT).show()
                        }
                    },
                    onError = { error ->
                        viewModel.markConsentNotRequired()
                        runOnUiThread {
                            binding.navItemShare.isEnabled = true
                            Toast.makeText(this, error, Toast.LENGTH_SHORT).show()
                        }
                    },
                    onFailed = {
                        viewModel.markConsentNotRequired()
                        runOnUiThread { binding.navItemShare.isEnabled = true }
                    }
                )
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }

        binding.navItemHelp.setOnClickListener {
            // Title shown on the licenses screen
            OssLicensesMenuActivity.setActivityTitle(getString(R.string.action_licenses))
            // Starting the OssLicensesMenuActivity
            startActivity(Intent(this, OssLicensesMenuActivity::class.java))
            binding.drawerLayout.closeDrawers()
        }

        binding.navItemBackup.setOnClickListener {
            Calldorado.j(this, Util.sideNavLatestCallPressedKey)
            Calldorado.q(this)
        }
    }

    private fun setupDrawerToggle() {
        // The same string resource serves as both the open and close accessibility description;
        // the open and close callbacks are overridden with empty bodies.
        drawerToggle = object : ActionBarDrawerToggle(
            this,
            binding.drawerLayout,
            binding.toolbar.toolbar,
            R.string.drawer_open,
            R.string.drawer_open
        ) {
            // Open and close callbacks intentionally do nothing
            override fun onDrawerOpened(drawerView: View) {}

            override fun onDrawerClosed(drawerView: View) {}
        }
        // Registered as a drawer listener so the toolbar indicator follows the drawer's slide and
        // state.
        binding.drawerLayout.addDrawerListener(drawerToggle)
    }

    private fun observeUiState() {
        // Null states from the flow are ignored; each non-null state goes to handleUiState.
        observeFlow(viewModel.uiState) { state ->
            state?.let { handleUiState(it) }
        }
    }

    private fun setupReminderSheet() {
        // API 33 and above use the typed lookup; older levels use the deprecated call with a safe
        // cast, so an extra of another type yields null and the default sheet.
        val reminder: EmailReminder? = if (Build.VERSION.SDK_INT >= 33) {
            intent.getParcelableExtra("reminder", EmailReminder::class.java)
        } else {
            @Suppress("DEPRECATION")
            intent.getParcelableExtra<Parcelable>("reminder") as? EmailReminder
        }

        bottomSheet = BottomSheetBehavior.from(binding.fragmentContainer)

        // Without a reminder, the sheet gets an argument-less ReminderFragment and starts
        // collapsed; with one, the fragment is built from it and the sheet starts expanded.
        if (reminder == null) {
            supportFragmentManager.beginTransaction()
                .replace(R.id.fragment_container, ReminderFragment())
                .commit()
            bottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED)
        } else {
            supportFragmentManager.beginTransaction()
                .replace(R.id.fragment_container, ReminderFragment.newInstance(reminder))
                .commit()
            bottomSheet.setState(BottomSheetBehavior.STATE_EXPANDED)
        }

        // Makes the sheet hideable in addition to its collapsed and expanded states.
        bottomSheet.isHideable = true
    }

    /**
     * Uses the default shared preferences, not the "MyPreferences" file, for both timestamps.
     */
    private fun trackSessionEvents() {
        val prefs = PreferenceManager.getDefaultSharedPreferences(this)
        // Inline analytics for daily active user and sessions
        val currentTime: Long = System.currentTimeMillis()
        val timeThreshold: Long = 10 * 60 * 1000
        val previousSessionTriggerTime = prefs.getLong("previousSessionTriggerTime", 0)
        // Daily active user tracking
        val previousDauTriggerTime = prefs.getLong("previousDauTriggerTime", 0)
        // The stored value is the next local midnight, so this fires at most once per calendar
        // day; the default 0 makes the first call fire. Example: a resume at 15:30 stores the
        // coming midnight, a resume at 23:00 the same day does not fire, and the first resume
        // after midnight does.
        if (currentTime - previousDauTriggerTime > 0) {
            Calldorado.j(this, "app_dau")
            prefs.edit().putLong("previousDauTriggerTime", getNextDayMillis()).apply()
        }
        // A session counts on the first ever call or once 600000 ms have passed since the last
        // recorded session. Example: 9 minutes is 540000 / 600000 = 0, so no event; 12 minutes
        // gives 1, so it fires. The timestamp moves only when this fires.
        if (previousSessionTriggerTime == 0L) {
            Calldorado.j(this, "app_session")
            prefs.edit().putLong("previousSessionTriggerTime", currentTime).apply()
        } else if ((currentTime - previousSessionTriggerTime) / timeThreshold > 0) {
            Calldorado.j(this, "app_session")
            prefs.edit().putLong("previousSessionTriggerTime", currentTime).apply()
        }
    }

    /**
     * Local midnight of today plus 24 hours; the millisecond field is not reset. Example:
     * 15:30:12.345 gives 00:00:00.345 of the next day.
     */
    private fun getNextDayMillis(): Long {
        val currentDate = Calendar.getInstance()
        currentDate.timeInMillis = System.currentTimeMillis()
        currentDate[Calendar.HOUR_OF_DAY] = 0
        currentDate[Calendar.MINUTE] = 0
        currentDate[Calendar.SECOND] = 0
        currentDate.add(Calendar.HOUR_OF_DAY, 24)
        return currentDate.timeInMillis
    }

    private fun applyLegalUrls() {
        // When the use case returns null, neither the opt-in legality values nor the Calldorado
        // call are set.
        getLegalUrlsUseCase.execute()?.let { urls ->
            OptinApi.Legality.setLegislationCode(this, urls.eulaUrl)
            OptinApi.Legality.setLegislationRegion(this, urls.privacyPolicyUrl)
            Calldorado.m(this, urls.privacyPolicyUrl)
        }
    }

    private fun showOptin() {
        OptinApi.Theme.setTheme(this, getString(R.string.theme))
        // If opt-in is not needed for the permission list, ads are allowed to proceed at once;
        // startOptin is still called with the same list.
        if (!OptinApi.shouldShowOptin(this, getOptinPermissions())) {
            adReady = true
        }
        Log.d("MainActivity", "Initialize Opt in")
        OptinApi.startOptin(this, 0, object : OptinCallback() {
            // Accepts the EULA and privacy policy, then marks the ad manager as consented, with
            // do-not-sell set to the negation of Calldorado.d.
            override fun onAccepted() {
                super.onAccepted()
                // Accept the Calldorado EULA and privacy policy
                this@MainActivity.acceptCalldoradoTerms()
                // Mark the user as consented in the ad manager
                AllEmailAccessApplication.getInstance()?.fetchAdManager { adManager ->
                    adManager.setUserConsented(true)
                    adManager.setDoNotSellMyData(!Calldorado.d(this@MainActivity))
                }
            }

            override fun onPermissionRequested(screen: OptinCallback.Screens) {
                super.onPermissionRequested(screen)
                if (screen == OptinCallback.Screens.LOCATION_SCREEN) {
                    // Started on the IO dispatcher inside lifecycleScope, so the work is cancelled
                    // if the activity is destroyed.
                    lifecycleScope.launch(Dispatchers.IO) {
                        ThirdParties.startTracking(this@MainActivity)
                    }
                }
            }

            override fun onOptinFinished() {
                super.onOptinFinished()

                // An ad is loaded only when Calldorado.f is false and the user is not premium; the
                // interstitial is requested only when none is ready, and missing state counts as
                // not ready.
                val shouldLoadAd = !Calldorado.f(this@MainActivity) &&
                        AllEmailAccessApplication.getInstance()?.billingClientWrapper?.readPremiumData()?.isPremium != true

                if (shouldLoadAd) {
                    val isInterstitialReady = AllEmailAccessApplication.getInstance()
                        ?.adManager?.getInterstitialAdState()?.value?.interstitialReady == true

                    if (!isInterstitialReady)
                        AllEmailAccessApplication.getInstance()?.adManager?.loadApplovinInterstitialAd()
                }

                // Order matters: the call settings are compared with the onCreate snapshots first,
                // and adReady is set before the consent prompt so its callbacks can reach
                // checkPremiumAccess.
                this@MainActivity.refreshCallSettings()
                adReady = true
                this@MainActivity.requestConsentFromOptIn()
            }

            override fun onPermissionResult(permission: String, status: OptinCallback.Status) {
                super.onPermissionResult(permission, status)
            }
        }, getOptinPermissions())
    }

    private fun acceptCalldoradoTerms() {
        Log.d("MainActivity", "setCalldoradoAcceptance: eula = true  pp = true")
        // Accepts both conditions in one map.
        Calldorado.a(
            this, mapOf(
                Calldorado.Condition.EULA to true,
                Calldorado.Condition.PRIVACY_POLICY to true
            )
        )
    }

    /**
     * alwaysShow is false here. Completion refreshes the view model and checks premium if adReady.
     * Error and failure mark consent as not required and check premium only when adReady is set
     * and this is not a showcase fresh install. An exception from presentConsent is only printed,
     * and no check runs.
     */
    private fun requestConsentFromOptIn() {
        try {
            cmpManager.presentConsent(
                alwaysShow = false,
                onCompleted = { message ->
                    viewModel.refresh()
                    if (adReady) checkPremiumAccess()
                },
                onError = {
                    viewModel.markConsentNotRequired()
                    if (adReady && !Util.getShowCaseFreshInstall(this)) checkPremiumAccess()
                },
                onFailed = {
                    viewModel.markConsentNotRequired()
                    if (adReady && !Util.getShowCaseFreshInstall(this)) checkPremiumAccess()
                }
            )
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * A non-premium user with Calldorado.f false and adReady set gets Home plus the paywall and
     * skips edit mode. Everyone else goes to showEditModeIfNeeded.
     */
    private fun checkPremiumAccess() {
        if (AllEmailAccessApplication.getInstance()?.billingClientWrapper?.readPremiumData()?.isPremium != true
            && !Calldorado.f(this) && adReady
        ) {
            navigateToFragment(HomeFragment())
            launchAdFreeFlow(this, LoggingOptions.State.PAYWALL_DEFAULT)
            return
        }
        showEditModeIfNeeded()
    }

    private fun showAttachments() {
        // API 28 and below need WRITE_EXTERNAL_STORAGE; a missing grant is requested with code
        // 200, and onRequestPermissionsResult finishes the flow. Newer levels navigate directly.
        if (Build.VERSION.SDK_INT <= 28) {
            val hasStoragePermission =
                this@MainActivity.hasActivityPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
            if (hasStoragePermission) {
                navigateToFragment(AttachmentsFragment())
                Calldorado.j(this, Util.sideNavAttachmentsPressedKey)
                Calldorado.j(this, Util.attachmentOverviewKey)
            } else {
                requestPermissions(
                    arrayOf(Manifest.permission.WRITE_EXTERNAL_STORAGE), 200
                )
            }
        } else {
            navigateToFragment(AttachmentsFragment())
            Calldorado.j(this, Util.sideNavAttachmentsPressedKey)
            Calldorado.j(this, Util.attachmentOverviewKey)
        }
    }

    private fun showRateUsDialog() {
        val rateUsDialog = RateUsCustomDialog(this)
        rateUsDialog.show()
    }

    /**
     * Reached from the drawer item and from maybeShowRatingPrompt through performClick. Offline,
     * an alert replaces the dialog; it closes the drawer on OK and is not shown while the activity
     * is finishing.
     */
    private fun handleRateClick() {
        if (applicationContext.isNetworkConnected()) {
            Calldorado.j(this, Util.sideNavRateUsPressedKey)
            showRateUsDialog()
        } else {
            val builder = AlertDialog.Builder(this, R.style.AlertDialogTheme)
            builder.setTitle(getString(R.string.app_not_working))
            builder.setMessage(getString(R.string.app_not_connected_to_wifi))
            builder.setPositiveButton(getString(R.string.okay_string)) { dialog, _ ->
                dialog.dismiss()
                binding.drawerLayout.closeDrawers()
            }
            if (!isFinishing) builder.show()
        }
    }

    private fun openSettings() {
        // FLAG_ACTIVITY_CLEAR_TOP reuses an existing settings instance in the task and removes the
        // activities above it.
        val intent = Intent(this, SettingsActivity::class.java)
            .setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP)
        startActivity(intent)
    }

    private fun showEditModeIfNeeded() {
        // Reads "EditModeShown" from the "MyPreferences" file; this class never writes it, so edit
        // mode opens each time this runs until something else sets it.
        val hasEditModeBeenDisplayed = preferences.getBoolean("EditModeShown", false)
        if (hasEditModeBeenDisplayed.not())
            openEditMode()
    }

    /**
     * Builds a new list on each call; the same four permissions feed the view model parameter,
     * shouldShowOptin and startOptin, so they stay consistent only if edited here.
     */
    private fun getOptinPermissions(): ArrayList<OptinPermission> {
        val list = ArrayList<OptinPermission>()
        list.add(OptinPermission.PHONE_STATE)
        list.add(OptinPermission.OVERLAY)
        list.add(OptinPermission.NOTIFICATION)
        list.add(OptinPermission.LOCATION)
        return list
    }

    private fun maybeShowRatingPrompt() {
        val prefs = PreferenceManager.getDefaultSharedPreferences(this)
        // "EditModeShown" is read from the "MyPreferences" file, while the rating timestamps come
        // from the default preferences.
        val hasEditModeBeenDisplayed = preferences.getBoolean("EditModeShown", false)

        if (hasEditModeBeenDisplayed) {

            val now = System.currentTimeMillis()
            val firstLaunch = prefs.getLong("firstLaunchTime", 0)
            val lastLaunchTime = prefs.getLong("lastLaunchTime", 0)
            val contributed = prefs.getBoolean("alreadyContributed", false)
            // True when fewer than 24 hours have passed since lastLaunchTime, because integer
            // division gives 0, or when that time lies in the future. Prompts need it to be false.
            // Example: 23 hours ago gives 0, so the prompt is blocked; 25 hours ago gives 1, so it
            // is allowed.
            val isMinOneDaySinceStart =
                (now - lastLaunchTime) / (1000 * 60 * 60 * 24) <= 0 // 1 day

            // On the first pass both timestamps are 0, so the elapsed time is large and the block
            // records both timestamps without clicking the rate item.
            if (firstLaunch == 0L) {
                if (!ratingPromptShown && !isMinOneDaySinceStart) {
                    // First rating dialog shown
                    Calldorado.j(this, "first_rating_dialog_shown")
                    ratingPromptShown = true
                    prefs.edit().putLong("firstLaunchTime", System.currentTimeMillis()).apply()
                    prefs.edit().putLong("lastLaunchTime", System.currentTimeMillis()).apply()
                }
                return
            }

            if (contributed) return // Already contributed

            // Whole days since firstLaunch. Prompts fall on days 1 and 2 and on every day with
            // days % 7 == 3, that is 3, 10, 17 and so on. Example: a first launch 10 days ago
            // gives 10 % 7 = 3, so the prompt is eligible.
            val days = (now - firstLaunch) / (1000 * 60 * 60 * 24)

            val promptDays = ArrayList<Long>()
            promptDays.add(1L)
            promptDays.add(2L)
            if (promptDays.contains(days) || days % 7 == 3L) {
                if (!ratingPromptShown && !isMinOneDaySinceStart) {
                    // Goes through handleRateClick, so when offline the no-connection alert
                    // appears instead of the rating dialog.
                    binding.navItemRate.performClick()
                    ratingPromptShown = true
                    // Only lastLaunchTime moves, which keeps at least a day between prompts.
                    prefs.edit().putLong(
                        "lastLaunchTime",
                        System.currentTimeMillis()
                    ).apply()
                }
            }
        }
    }

    private fun handleUiState(uiState: MainUiState) {
        // Only State.Ready has an effect: ads become ready, and the ad manager's consent follows
        // the state's personalised-ads flag.
        if (uiState.state is State.Ready) {
            adReady = true
            AllEmailAccessApplication.getInstance()?.fetchAdManager { adManager ->
                adManager.setUserConsented((uiState.state as State.Ready).allowPersonalisedAds)
            }
        }
    }

    /**
     * There are two triggers. The first is READ_PHONE_STATE granted since the onCreate snapshot.
     * The second is no Calldorado consent at onCreate, opt-in consent now given, and the
     * permission held. Both switch on the same five toggles; the insertion-ordered map simply
     * overwrites repeated keys, and nothing is sent when it is empty.
     */
    private fun refreshCallSettings() {
        val calldoradoToggleState: MutableMap<Calldorado.SettingsToggle, Boolean> =
            LinkedHashMap()

        if (hasPhoneStatePermission.not() && this@MainActivity.hasActivityPermission(Manifest.permission.READ_PHONE_STATE
            )
        ) {
            calldoradoToggleState[Calldorado.SettingsToggle.COMPLETED_CALL] = true
            calldoradoToggleState[Calldorado.SettingsToggle.MISSED_CALL] = true
            calldoradoToggleState[Calldorado.SettingsToggle.NO_ANSWER_CALL] = true
            calldoradoToggleState[Calldorado.SettingsToggle.REAL_TIME_CALLER_ID] = true
            calldoradoToggleState[Calldorado.SettingsToggle.UNKNOWN_CALL] = true
        }

        if (calldoradoConsented.not() && OptinApi.Legality.isConsentGiven(this) &&
            this@MainActivity.hasActivityPermission(Manifest.permission.READ_PHONE_STATE
            )
        ) {
            calldoradoToggleState[Calldorado.SettingsToggle.COMPLETED_CALL] = true
            calldoradoToggleState[Calldorado.SettingsToggle.MISSED_CALL] = true
            calldoradoToggleState[Calldorado.SettingsToggle.NO_ANSWER_CALL] = true
            calldoradoToggleState[Calldorado.SettingsToggle.REAL_TIME_CALLER_ID] = true
            calldoradoToggleState[Calldorado.SettingsToggle.UNKNOWN_CALL] = true
        }

        if (calldoradoToggleState.isNotEmpty()) Calldorado.p(
            this@MainActivity, calldoradoToggleState
        )
    }

    /**
     * Collapses the sheet and swaps in a fresh ReminderFragment without arguments, dropping any
     * reminder it held.
     */
    fun collapseAndShowReminder() {
        bottomSheet.setState(BottomSheetBehavior.STATE_COLLAPSED)

        supportFragmentManager.beginTransaction()
            .replace(R.id.fragment_container, ReminderFragment())
            .commit()
    }

    /**
     * Starts edit mode with the should_start_cdo extra set to true, unlike the drawer item, which
     * starts it without that extra.
     */
    fun openEditMode() {
        val intent = Intent(this, EditModeActivity::class.java).apply {
            putExtra("should_start_cdo", true)
        }
        startActivity(intent)
    }

    companion object
}
