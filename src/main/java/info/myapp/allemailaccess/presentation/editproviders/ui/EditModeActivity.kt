/*
 * Shows a searchable list of email providers that the user can tick, with a select-all checkbox
 * and optional voice input for the search field. onCreate wires the toolbar, search field and
 * checkbox once. onResume builds a new adapter and subscribes to the view model's UI state, whose
 * provider list is handed to that adapter. Typed or spoken search text is debounced and passed to
 * the adapter, and the checkbox then mirrors whether everything is selected. Both the Done button
 * and Back set the showcase flag, save the adapter's selected items through the view model, and
 * finish.
 */
package info.myapp.allemailaccess.presentation.editproviders.ui

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Bundle
import android.speech.RecognizerIntent
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import androidx.activity.OnBackPressedCallback
import androidx.activity.result.ActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import info.myapp.allemailaccess.AllEmailAccessApplication
import info.myapp.allemailaccess.R
import info.myapp.allemailaccess.adapter.emailedit.EditEmailProvidersAdapter
import info.myapp.allemailaccess.databinding.ActivityMainEditBinding
import info.myapp.allemailaccess.presentation.base.extensions.observeFlow
import info.myapp.allemailaccess.presentation.editproviders.viewmodel.EditModeUIState
import info.myapp.allemailaccess.presentation.editproviders.viewmodel.EditModeViewModel
import info.myapp.allemailaccess.utilities.LoggingOptions
import info.myapp.allemailaccess.utilities.Util
import info.myapp.allemailaccess.utilities.getCountryCode
import info.myapp.allemailaccess.utilities.UtilsKt
import info.myapp.allemailaccess.utilities.dpToPx
import info.myapp.allemailaccess.utilities.getScreenHeight
import info.myapp.allemailaccess.utilities.hideKeyboard
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import org.koin.androidx.viewmodel.ext.android.viewModel
import org.koin.core.parameter.parametersOf

class EditModeActivity : AppCompatActivity() {
    private lateinit var binding: ActivityMainEditBinding
    private lateinit var adapter: EditEmailProvidersAdapter
    /**
     * Koin builds the view model with the value from getCountryCode(this) as its parameter.
     */
    private val viewModel: EditModeViewModel by viewModel {
        parametersOf(getCountryCode(this))
    }
    /**
     * Holds the pending delayed search so each new keystroke can cancel the previous one.
     */
    private var searchJob: Job? = null

    /**
     * Registered as a property initializer because result launchers must be registered before the
     * activity reaches STARTED; results go to onVoiceResult.
     */
    private val speechLauncher = registerForActivityResult(
        ActivityResultContracts.StartActivityForResult()
    ) { result ->
        onVoiceResult(result)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        binding = ActivityMainEditBinding.inflate(layoutInflater)
        setContentView(binding.root)

        setupToolbar()
        setupSearchView()
        setupSelectAllCheckbox()
        Util.applyWindowColors(this)

        // The callback is created enabled, so Back always runs the save-and-finish path instead of
        // the default pop.
        onBackPressedDispatcher.addCallback(this, backPressedCallback)
    }

    override fun onResume() {
        super.onResume()
        // The adapter field is only assigned here, so the checkbox, search and Done handlers rely
        // on onResume having run before they touch it.
        setupAdapter()
        binding.apply {
            // A null anywhere in the billing chain counts as not premium, which leaves the premium
            // icon visible.
            val isAdFree =
                AllEmailAccessApplication.getInstance()?.billingClientWrapper?.readPremiumData()?.isPremium ?: false
            toolbar.premiumIcon.visibility = if (isAdFree) View.GONE else View.VISIBLE
            toolbar.secondaryIcon.visibility = View.GONE
        }
        observeFlow(viewModel.uiState) { uiState ->
            updateUI(uiState)
        }
    }

    private fun setupToolbar() {
        setSupportActionBar(binding.toolbar.toolbar)
        supportActionBar?.setDisplayHomeAsUpEnabled(true)
        supportActionBar?.setDisplayShowHomeEnabled(true)

        binding.toolbar.premiumIcon.setOnClickListener { _ ->
            UtilsKt.logEvent(this, LoggingOptions.State.PREMIUM_ICON)
        }
        binding.toolbar.doneButton.apply {
            setText(R.string.done)
            visibility = View.VISIBLE
            setOnClickListener {
                Util.setShowCaseFreshInstall(this@EditModeActivity, true)
                // Selection is read from the adapter before finish(), while it still holds the
                // user's choices.
                viewModel.saveSelectedProviders(adapter.selectedItems)
                finish()
            }
        }
    }

    private fun setupSelectAllCheckbox() {
        binding.checkbox.setOnClickListener {
            adapter.selectAll(binding.checkbox.isChecked)
        }
    }

    private fun setupAdapter() {
        // Number of 76dp rows that fit on the screen
        val size =
            Math.ceil((this.getScreenHeight() / 76.dpToPx()).toDouble())
                .toInt()
        adapter = EditEmailProvidersAdapter(size, this)
        binding.listview.apply {
            layoutManager = LinearLayoutManager(this@EditModeActivity)
            adapter = this@EditModeActivity.adapter
        }

        // Ads are switched off only when the user is premium and the new adapter currently shows
        // them.
        if (AllEmailAccessApplication.getInstance()?.billingClientWrapper?.readPremiumData()?.isPremium == true && adapter.showAds) {
            adapter.disableAds()
        }
    }

    private fun setupSearchView() {
        val packageManager = packageManager
        // Lists the activities that can handle speech recognition; from Android 13 the
        // ResolveInfoFlags overload is used. An empty list hides the voice button.
        val activities =
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.TIRAMISU) {
                packageManager.queryIntentActivities(
                    Intent("android.speech.action.RECOGNIZE_SPEECH"),
                    0
                )
            } else {
                packageManager.queryIntentActivities(
                    Intent("android.speech.action.RECOGNIZE_SPEECH"),
                    PackageManager.ResolveInfoFlags.of(0)
                )
            }

        binding.searchView.searchInput.apply {
            addTextChangedListener(object : TextWatcher {
                override fun beforeTextChanged(
                    s: CharSequence,
                    start: Int,
                    count: Int,
                    after: Int
                ) {
                }

                override fun onTextChanged(
                    s: CharSequence,
                    start: Int,
                    before: Int,
                    count: Int
                ) {
                    // Debounce: only the last input within 500 ms triggers a search
                    searchJob?.cancel()
                    // For example, typing "g" and then "gm" within 500 ms cancels the first job,
                    // so only "gm" is searched. Because the job runs in lifecycleScope, it is
                    // dropped if the activity is destroyed during the delay.
                    searchJob =
                        lifecycleScope.launch {
                            delay(500)
                            adapter.searchProvider(s.toString())
                            // After filtering, the select-all box is synced with the adapter's
                            // allSelected state.
                            binding.checkbox.isChecked =
                                adapter.allSelected
                        }
                }

                override fun afterTextChanged(s: Editable) {
                }
            })

            // Gaining focus shows the clear button and, when a recognizer exists, the voice
            // button. Losing focus hides the keyboard and both buttons.
            setOnFocusChangeListener { view, hasFocus ->
                if (hasFocus) {
                    binding.searchView.voiceSearchButton.apply {
                        visibility =
                            if (activities.isNotEmpty()) View.VISIBLE else View.GONE
                        setOnClickListener { startVoiceSearch() }
                    }
                    binding.searchView.clearButton.apply {
                        visibility = View.VISIBLE
                        setOnClickListener { clearSearch() }
                    }
                } else {
                    binding.searchView.searchInput.hideKeyboard()
                    binding.searchView.voiceSearchButton.visibility = View.GONE
                    binding.searchView.clearButton.visibility = View.GONE
                }
            }
        }
    }

    private fun startVoiceSearch() {
        val intent =
            Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH).apply {
                putExtra(
                    RecognizerIntent.EXTRA_LANGUAGE_MODEL,
                    RecognizerIntent.LANGUAGE_MODEL_FREE_FORM
                )
                // The prompt shown by the recognizer is this fixed English text, not a string
                // resource.
                putExtra(RecognizerIntent.EXTRA_PROMPT, "Voice Search")
            }
        speechLauncher.launch(intent)
    }

    private fun clearSearch() {
        binding.searchView.searchInput.apply {
            // Setting empty text fires the text watcher, so the list is searched again with an
            // empty query after the usual delay. Clearing focus then hides the buttons through the
            // focus listener.
            setText("")
            clearFocus()
        }
    }

    private fun onVoiceResult(result: ActivityResult) {
        // A cancelled or empty recognition leaves the search text unchanged. Only the first,
        // top-ranked match is used, and setting it triggers the same debounced search as typing.
        if (result.resultCode == Activity.RESULT_OK) {
            val matches =
                result.data?.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS)
            if (!matches.isNullOrEmpty()) {
                binding.searchView.searchInput.setText(matches[0])
            }
        }
    }

    private fun updateUI(uiState: EditModeUIState) {
        // Every state emission replaces the adapter's whole provider list with a fresh List copy.
        adapter.setEmailProviderList(uiState.emailProviders.toList())
    }

    /**
     * Mirrors the Done button: it sets the showcase flag, saves the adapter's selection, then
     * finishes.
     */
    private val backPressedCallback = object : OnBackPressedCallback(true) {
        override fun handleOnBackPressed() {
            Util.setShowCaseFreshInstall(
                this@EditModeActivity,
                true
            )
            viewModel.saveSelectedProviders(adapter.selectedItems)
            finish()
        }
    }
}
