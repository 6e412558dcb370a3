/*
 * Home screen fragment that lists entries from HomeViewModel's uiState in EmailProvidersAdapter
 * and acts on taps. Email entries open a web view when the device is online. Call log and contacts
 * entries open the system app if the permission is held, and otherwise show a permission dialog.
 * The permission launchers report denials where no rationale is due into blockedPermissions, and
 * that set switches the next dialog to a settings button. In onResume, ads are refreshed or turned
 * off from the premium status, using appForegrounded, which the process lifecycle observer sets,
 * and initialResumeDone.
 */
package info.myapp.allemailaccess.presentation.home.ui

import android.Manifest
import android.app.AlertDialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.provider.CallLog
import android.provider.ContactsContract
import android.provider.Settings
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import android.widget.Toast

import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.databinding.DataBindingUtil
import androidx.fragment.app.Fragment
import androidx.lifecycle.DefaultLifecycleObserver
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ProcessLifecycleOwner
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager

import com.calldorado.optin.OptinApi
import com.calldorado.optin.OptinPermission

import info.myapp.allemailaccess.AllEmailAccessApplication
import info.myapp.allemailaccess.DisplayWebViewActivity
import info.myapp.allemailaccess.R
import info.myapp.allemailaccess.adapter.emailprovider.CallLogItem
import info.myapp.allemailaccess.adapter.emailprovider.ContactItem
import info.myapp.allemailaccess.adapter.emailprovider.EmailItem
import info.myapp.allemailaccess.adapter.emailprovider.EmailProviderScreen
import info.myapp.allemailaccess.adapter.emailprovider.EmailProvidersAdapter
import info.myapp.allemailaccess.adapter.emailprovider.EmailProvidersClickListener
import info.myapp.allemailaccess.adapter.emailprovider.ListItem
import info.myapp.allemailaccess.databinding.FragmentHomeBinding
import info.myapp.allemailaccess.location_permission.hasContextPermission
import info.myapp.allemailaccess.utilities.isNetworkConnected
import info.myapp.allemailaccess.presentation.base.extensions.observeFlow
import info.myapp.allemailaccess.presentation.base.extensions.setMessageText
import info.myapp.allemailaccess.presentation.home.viewmodel.HomeUIState
import info.myapp.allemailaccess.presentation.home.viewmodel.HomeViewModel
import info.myapp.allemailaccess.presentation.main.ui.MainActivity
import info.myapp.allemailaccess.utilities.getScreenHeight
import info.myapp.allemailaccess.utilities.dpToPx
import info.myapp.allemailaccess.utilities.setupAdFreeBanner

import kotlin.math.ceil

import org.koin.androidx.viewmodel.ext.android.viewModel

class HomeFragment : Fragment() {

    private var binding: FragmentHomeBinding? = null

    private var adapter: EmailProvidersAdapter? = null
    private val viewModelLazy = viewModel<HomeViewModel>()
    /**
     * Set to true by AppLifecycleListener.onStart and cleared at the end of every onResume, so it
     * is true only for a resume that follows a process start.
     */
    private var appForegrounded = false
    /**
     * Stays false until a resume where no opt-in is due, and ads are not refreshed until then.
     */
    private var initialResumeDone = false // Track if the initial resume has been processed
    /**
     * Holds permissions whose request was denied while no rationale was due. Entries are only ever
     * added and live only in memory, so a new fragment instance starts empty.
     */
    private val blockedPermissions = mutableSetOf<String>()
    private val appLifecycleListener = AppLifecycleListener()

    /**
     * Picks the action by the concrete ListItem type of the tapped row.
     */
    private val emailProviderCallback = object : EmailProvidersClickListener {
        override fun onItemClicked(item: ListItem) {
            when (item) {
                is EmailItem -> {
                    // Without a connection the web view is skipped, and an info dialog is shown
                    // instead.
                    if (this@HomeFragment.requireContext().isNetworkConnected()) {
                        openWebViewUrl(item.url)
                    } else {
                        showInfoDialog()
                    }
                }

                is CallLogItem -> {
                    // A tap while the fragment is detached has no context, so it is ignored.
                    val context = this@HomeFragment.context ?: return
                    if (context.hasContextPermission(Manifest.permission.READ_CALL_LOG)) {
                        openCallLog()
                    } else {
                        showCallLogPermissionDialog()
                    }
                }

                is ContactItem -> {
                    val context = this@HomeFragment.context ?: return
                    if (context.hasContextPermission(Manifest.permission.READ_CONTACTS)) {
                        openContacts()
                    } else {
                        showContactsPermissionDialog()
                    }
                }

                is EmailProviderScreen -> {
                    // Nothing happens if the host activity is not MainActivity.
                    val activity = this@HomeFragment.activity ?: return
                    (activity as? MainActivity)?.openEditMode()
                }
            }
        }
    }

    /**
     * Launchers are registered in field initializers because registerForActivityResult must be
     * called before the fragment reaches the created state, so they cannot be registered inside
     * click handlers.
     */
    private val callLogPermissionLauncher =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) {
            // On a grant it shows a toast and then opens the call log. A denial where no rationale
            // is due is recorded as blocked.
            if (it) {
                this@HomeFragment.context?.let { context ->
                    Toast.makeText(context, R.string.open_call_log_toast, Toast.LENGTH_LONG).show()
                }
                openCallLog()
            } else if (!shouldShowRequestPermissionRationale(Manifest.permission.READ_CALL_LOG)) {
                blockedPermissions.add(Manifest.permission.READ_CALL_LOG)
            }
        }

    private val contactsPermissionLauncher =
        registerForActivityResult(ActivityResultContracts.RequestPermission()) {
            if (it) {
                this@HomeFragment.context?.let { context ->
                    Toast.makeText(context, R.string.open_contact_toast, Toast.LENGTH_LONG).show()
                }
                openContacts()
            } else if (!shouldShowRequestPermissionRationale(Manifest.permission.READ_CONTACTS)) {
                blockedPermissions.add(Manifest.permission.READ_CONTACTS)
            }
        }

    /**
     * Opens the app's settings page. The result is ignored, and the permission is checked again on
     * the next tap.
     */
    private val settingsLauncher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) {
        }

    /**
     * Builds a new list on each call for OptinApi.shouldShowOptin.
     */
    private fun buildOptinPermissionList() = ArrayList<OptinPermission>().apply {
        add(OptinPermission.PHONE_STATE)
        add(OptinPermission.OVERLAY)
        add(OptinPermission.NOTIFICATION)
        add(OptinPermission.LOCATION)
    }

    private val viewModel: HomeViewModel
        get() = viewModelLazy.value

    /**
     * An exception such as no activity handling the call log URI is only logged, and the user sees
     * nothing.
     */
    private fun openCallLog() {
        try {
            val intent = Intent(Intent.ACTION_VIEW, CallLog.Calls.CONTENT_URI)
            startActivity(intent)
        } catch (e: Exception) {
            Log.d("Exception", "OnClicked: " + e.message)
        }
    }

    private fun openContacts() {
        try {
            val intent = Intent(Intent.ACTION_VIEW, ContactsContract.Contacts.CONTENT_URI)
            startActivity(intent)
        } catch (e: Exception) {
            Log.d("Exception", "OnClicked: " + e.message)
        }
    }

    private fun setupListView() {
        // Estimates how many 76dp rows fit in the screen height, and falls back to 10 if that
        // lookup throws. The adapter receives the result as rowsPerScreen.
        val rowsPerScreen = try {
            ceil((requireContext().getScreenHeight() / 76.dpToPx())).toInt()
        } catch (e: Exception) {
            10
        }

        adapter = EmailProvidersAdapter(emailProviderCallback, this@HomeFragment, rowsPerScreen)
        // Runs from onViewCreated, so binding was already set in onCreateView.
        binding?.listview?.apply {
            layoutManager = LinearLayoutManager(context)
            adapter = this@HomeFragment.adapter
        }
    }

    private fun shouldShowOptin(): Boolean {
        // Returns true only when the host is MainActivity, its adReady is false, and OptinApi
        // reports that opt-in is needed for the four listed permissions.
        val ad = this.activity as? MainActivity
        return ad != null && !ad.adReady &&
                OptinApi.shouldShowOptin(this.activity, buildOptinPermissionList())
    }

    private fun showCallLogPermissionDialog() {
        val context = context ?: return
        showPermissionDialog(
            getString(R.string.oops),
            context.getString(R.string.open_call_log_permission_msg),
            Manifest.permission.READ_CALL_LOG,
            callLogPermissionLauncher
        )
    }

    private fun showContactsPermissionDialog() {
        val context = context ?: return
        showPermissionDialog(
            getString(R.string.oops),
            context.getString(R.string.open_contact_permission_msg),
            Manifest.permission.READ_CONTACTS,
            contactsPermissionLauncher
        )
    }

    private fun showInfoDialog() {
        val builder = AlertDialog.Builder(requireActivity(), R.style.MyDialogStyle).apply {
            setTitle(getString(R.string.title_no_supported))
            setMessage(getString(R.string.message_no_supported))
            setPositiveButton(getString(R.string.btn_ok)) { dialogInterface, _ ->
                dialogInterface.dismiss()
            }
        }

        val dialog: AlertDialog = builder.create()
        // The dialog is not shown on an activity that is finishing, since that window may already
        // be going away.
        if (!requireActivity().isFinishing) {
            dialog.show()
        }
    }

    private fun showPermissionDialog(
        title: String,
        message: CharSequence,
        permission: String,
        permissionLauncher: ActivityResultLauncher<String>
    ) {
        val context = context ?: return
        // A permission counts as blocked for good when an earlier request was denied and the
        // rationale flag is still false. That case sends the user to the app's settings page
        // instead of requesting again. A first request, or a repeat one, takes the Allow path.
        val isPermanentlyDenied = permission in blockedPermissions &&
                !shouldShowRequestPermissionRationale(permission)
        // The layout is inflated without a parent because the dialog supplies the container
        // through setView.
        val builder = AlertDialog.Builder(requireActivity(), R.style.MyDialogStyle)
        val view =
            LayoutInflater.from(context).inflate(R.layout.layout_dialog_permission, null)
        builder.setView(view)
        view.findViewById<TextView>(R.id.title).text = title
        view.findViewById<TextView>(R.id.message).setMessageText(message.toString())

        if (isPermanentlyDenied) {
            builder.setPositiveButton(getString(R.string.go_to_settings)) { dialog, _ ->
                dialog.dismiss()
                val settingsIntent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS).apply {
                    // The package URI points the settings screen at this app's own details page.
                    data = Uri.fromParts("package", context.packageName ?: "", null)
                }
                settingsLauncher.launch(settingsIntent)
            }
        } else {
            builder.setPositiveButton(getString(R.string.allow)) { dialog, _ ->
                dialog.dismiss()
                // The result comes back to the matching launcher callback, which opens the target
                // app or records the permission as blocked.
                permissionLauncher.launch(permission)
            }
        }

        builder.setNegativeButton(getString(R.string.cancel)) { dialogInterface, _ ->
            dialogInterface.dismiss()
        }

        val dialog: AlertDialog = builder.create()
        if (!requireActivity().isFinishing) {
            dialog.show()
        }
    }

    private fun openWebViewUrl(url: String) {
        val intent = Intent(requireContext(), DisplayWebViewActivity::class.java).apply {
            // The address is passed under the extra key "Url".
            putExtra("Url", url)
        }
        startActivity(intent)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // attachToParent is false because the fragment manager adds the returned root to the
        // container itself.
        binding = DataBindingUtil.inflate(inflater, R.layout.fragment_home, container, false)
        return binding?.root
    }

    /**
     * Trace: on the first resume, adding the observer replays onStart, so appForegrounded is true
     * but initialResumeDone is false, and there is no refresh. After the user leaves the app and
     * returns, the process onStart sets the flag again and ads are refreshed for non-premium
     * users. Navigating inside the app leaves the flag false, so nothing is refreshed. A premium
     * user with ads still showing has them turned off.
     */
    override fun onResume() {
        super.onResume()
        AllEmailAccessApplication.getInstance()?.applicationContext?.let {
            setupAdFreeBanner(this, lifecycleScope, it)
        }
        viewModel.prepare()
        if (this.appForegrounded && this.initialResumeDone && AllEmailAccessApplication.getInstance()?.billingClientWrapper?.readPremiumData()?.isPremium != true) {
            adapter?.refreshAds()
        } else if (AllEmailAccessApplication.getInstance()?.billingClientWrapper?.readPremiumData()?.isPremium == true && adapter?.showAds == true) {
            adapter?.disableAds()
        }
        // While opt-in is due the flag stays false, so a later foreground resume still skips the
        // refresh.
        if (!shouldShowOptin()) {
            this.initialResumeDone = true
        }
        this.appForegrounded = false // Reset after handling
    }

    private fun updateUI(uiState: HomeUIState) {
        // Keeps only elements that are ListItem, and any other element is dropped before reaching
        // the adapter.
        val providers = uiState.emailProviders.filterIsInstance<ListItem>()
        adapter?.setData(providers)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setupListView()
        // Each uiState emission is passed to updateUI, which replaces the adapter data.
        observeFlow(viewModel.uiState, ::updateUI)

        // The observer is added to the process lifecycle each time a view is created and removed
        // when the view is destroyed.
        ProcessLifecycleOwner.get().lifecycle.addObserver(appLifecycleListener)
    }

    override fun onDestroyView() {
        // Without this removal, the process-wide lifecycle would keep a reference to this fragment
        // after its view is gone, and a later view would add a second copy of the same observer.
        ProcessLifecycleOwner.get().lifecycle.removeObserver(appLifecycleListener)
        super.onDestroyView()
    }

    /**
     * An inner class so that onStart can write the fragment's appForegrounded.
     * ProcessLifecycleOwner calls onStart when the app comes to the foreground, and
     * LifecycleRegistry also replays it when the observer is added while the app is already
     * started.
     */
    inner class AppLifecycleListener : DefaultLifecycleObserver {
        override fun onCreate(owner: LifecycleOwner) {

        }
        override fun onStart(owner: LifecycleOwner) {
            appForegrounded = true
        }
    }
}
