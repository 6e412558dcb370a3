/*
 * Shows a privacy-rights screen for the state whose label arrives in the "selectedState" intent
 * extra, and a switch that stores the user's data-sell choice. onCreate must set up the binding,
 * the application, both configs and the dialog callback before initViews runs, because bindContent
 * and setupDataSellSwitch read all of them. The switch shows the inverse of the stored acceptance
 * flag. Turning it on records an opt-out, calls the third-party data-sell hooks, shows a toast and
 * reports false to the callback. Turning it off records acceptance and reports true.
 */
package com.calldorado.ui.settings

import android.content.res.ColorStateList
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.View
import android.widget.CompoundButton
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.core.graphics.drawable.DrawableCompat
import com.calldorado.Calldorado
import com.calldorado.CalldoradoApplication
import com.calldorado.ThirdPartyLibraries
import com.calldorado.android.databinding.CdoSettingsUsaLegislationActivityLayoutBinding
import com.calldorado.configs.DataSellConfig
import com.calldorado.configs.LegislationConfig
import com.calldorado.log.DebugLog
import com.calldorado.stats.StatsReceiver
import com.calldorado.translations.Translations
import com.calldorado.util.DeviceUtil
import com.calldorado.util.LegislationUtil.UsaStates
import com.calldorado.util.LinkifyModel
import com.calldorado.util.StringUtil
import com.calldorado.util.ViewUtil

class StateLegislationActivity : AppCompatActivity() {
    private lateinit var binding: CdoSettingsUsaLegislationActivityLayoutBinding
    private lateinit var application: CalldoradoApplication
    private lateinit var legislationConfig: LegislationConfig
    private lateinit var dataSellConfig: DataSellConfig
    private lateinit var selectedState: UsaStates
    private var dialogResult: Calldorado.USALegislationDialogResult? = null

    private fun bindContent() {
        // The config's legal URL is used when non-null, otherwise the fixed fallback; the model is
        // handed to StringUtil.linkify for the body text below.
        val linkifyModel = LinkifyModel("###", legislationConfig.legalUrl() ?: "https://legal.example/us_resident/", null)

        // The button colour is applied only when both colorCustomization and getButtonColor return
        // non-null; otherwise the layout's own background stays.
        application.colorCustomization()?.getButtonColor(this)?.let {
            binding.button.setBackgroundColor(it)
        }

        binding.button.setOnClickListener { finishOnClick(this, it) }

        binding.headerTv.text = DeviceUtil.getHeaderText(this)

        binding.bodyTitle.text = legislationConfig.bodyTitle(this, selectedState)
        binding.bodyContent.text = StringUtil.linkify(
            this,
            legislationConfig.bodyContent(this, selectedState),
            linkifyModel
        )
        // Without LinkMovementMethod, links in the linkified body would show but would not respond
        // to taps.
        binding.bodyContent.movementMethod = LinkMovementMethod.getInstance()
    }

    private fun initViews() {
        bindContent()
        setupDataSellSwitch()
    }

    private fun finishOnClick(activity: StateLegislationActivity, view: View) {
        activity.finish()
    }

    /**
     * Switch on means opting out of data selling. The event suffix is the lowercased label with
     * spaces turned into underscores, so a label such as "New York" gives "..._enabled_new_york".
     */
    private fun onDataSellToggled(activity: StateLegislationActivity, buttonView: CompoundButton, isChecked: Boolean) {
        if (isChecked) {
            StatsReceiver.sendEventWithExtra(
                activity, "yourstateprivacyrights_legislation_settings_enabled_" +
                        selectedState.label().lowercase().replace(" ", "_"), null)
            //switch is checked on, setDataSellAccepted to false
            DebugLog.i("DataCollectionDebug", "setupDataSellSwitch:" +
                    "switch is checked on, setDataSellAccepted to false")
            // The stored flag is set before the two third-party calls run.
            dataSellConfig.setDataSellAccepted(false)
            ThirdPartyLibraries.disableDataSell(activity)
            ThirdPartyLibraries.updateDataSellState(activity)
            Toast.makeText(
                activity, Translations.get(activity).optOutToastText,
                Toast.LENGTH_LONG
            ).show()
            // When the application has no dialog callback, only the local changes happen. The off
            // branch below sends no stats event and makes no third-party calls.
            dialogResult?.onResult(false)
        } else {
            //switch is checked off, setDataSellAccepted to true
            DebugLog.i("DataCollectionDebug", "setupDataSellSwitch:" +
                    "switch is checked off, setDataSellAccepted to true")
            dataSellConfig.setDataSellAccepted(true)
            dialogResult?.onResult(true)
        }
    }

    private fun setupDataSellSwitch() {
        // ColorStateList uses the first state set that matches. Index 0 (not checked) supplies the
        // off colour, and index 1 (checked) supplies the on colour.
        val states = arrayOf(
            intArrayOf(-android.R.attr.state_checked),
            intArrayOf(android.R.attr.state_checked)
        )
        // Off uses the primary colour adjusted by 0.8 and on uses the button colour. The track
        // uses factors 0.6 and 0.5 on the same two colours.
        val thumbColors = intArrayOf(
            ViewUtil.adjustColor(
                application.colorCustomization().getPrimaryColor(),
                .8f
            ),
            application.colorCustomization().getButtonColor(this)
        )
        val trackColors = intArrayOf(
            ViewUtil.adjustColor(
                application.colorCustomization().getPrimaryColor(),
                .6f
            ),
            ViewUtil.adjustColor(
                application.colorCustomization().getButtonColor(this),
                .5f
            )
        )
        DrawableCompat.setTintList(
            DrawableCompat.wrap(binding.checkboxToggle.thumbDrawable),
            ColorStateList(states, thumbColors)
        )
        DrawableCompat.setTintList(
            DrawableCompat.wrap(binding.checkboxToggle.trackDrawable),
            ColorStateList(states, trackColors)
        )

        // Checked means data selling is not accepted. This is set before the listener is attached,
        // so the initial value does not trigger onDataSellToggled.
        binding.checkboxToggle.isChecked = !dataSellConfig.isDataSellAccepted()

        binding.checkboxToggle.setOnCheckedChangeListener { buttonView, isChecked ->
            onDataSellToggled(this, buttonView, isChecked)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = CdoSettingsUsaLegislationActivityLayoutBinding.inflate(layoutInflater)
        setContentView(binding.root)

        // A missing extra falls back to the non-legislation state's label, which fromLabel then
        // resolves.
        val state = this.intent.getStringExtra("selectedState")
            ?: UsaStates.NON_LEGISLATION_STATE.label()

        selectedState = UsaStates.fromLabel(state)
        application = CalldoradoApplication.getInstance(this)
        legislationConfig = application.configs.legislationConfig
        dataSellConfig = application.configs.dataSellConfig
        dialogResult = application.dialogResult

        // Unlike the toggle event, this event name only lowercases the label and keeps its spaces.
        StatsReceiver.sendEvent(
            this, "usa_legislation_screen_shown_" +
                selectedState.label().lowercase()
        )
        // This runs last because the views read every field assigned above.
        initViews()
    }
}
