package com.calldorado.ui.settings.fragments

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.calldorado.CalldoradoApplication
import com.calldorado.android.R
import com.calldorado.android.databinding.CdoSettingsUsaLegislationBottomSheetLayoutBinding
import com.calldorado.translations.Translations
import com.calldorado.ui.settings.StateLegislationActivity
import com.calldorado.ui.settings.adapters.StateListAdapter
import com.calldorado.stats.StatsReceiver
import com.calldorado.util.LegislationUtil
import com.calldorado.util.LegislationUtil.UsaStates
import com.calldorado.util.LinkifyModel
import com.calldorado.util.StringUtil
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

class StateLegislationBottomSheet(private val userType: LegislationUtil.USALegislationUser): BottomSheetDialogFragment() {
    constructor() : this(LegislationUtil.USALegislationUser.USA)

    private lateinit var linkifyModel: LinkifyModel
    private lateinit var binding: CdoSettingsUsaLegislationBottomSheetLayoutBinding
    private var acceptClicked: Boolean = false
    private var themeColor: Int? = null

    private var selectedState: UsaStates = UsaStates.NON_LEGISLATION_STATE

    /**
     * Updates the fragment based on user type. If a user is of type USA, shows a different dialog.
     */
    private fun updateForUser() {
        // USA users go straight to the no-legislation content; every other user type gets the
        // state list for that type.
        if (userType == LegislationUtil.USALegislationUser.USA)
            showNoLegislationState()
        else
            showStateList()
    }

    /**
     * Sets the selected state when clicking an item on the list.
     */
    private fun setSelectedState(state: UsaStates) {
        this.selectedState = state
    }

    /**
     * Handles the accept button click, and its different modes.
     */
    private fun onAcceptClick(view: View?) {
        // The first click logs the chosen state; a second click, which can only happen on the
        // no-legislation view, closes the sheet.
        if (acceptClicked) {
            dismiss()
        } else {
            val stateLabel = selectedState.label().lowercase()
                .replace(" ", "_")

            StatsReceiver.sendEventWithExtra(requireContext(), "yourstateprivacyrights_settings_selected_${stateLabel}", null)
        }
        // Set after the first click so that the no-legislation button then works as a close
        // button.
        acceptClicked = true

        // Without a legislation state, show the no legislation content.
        if (selectedState == UsaStates.NON_LEGISLATION_STATE) {
            // Picking the non-legislation state, or never picking one, swaps the sheet to the
            // no-legislation content instead of opening the activity.
            showNoLegislationState()
        } else {
            // Go to the dedicated activity.
            val intent = Intent(requireContext(), StateLegislationActivity::class.java)
            // The activity reads this label back with UsaStates.fromLabel, so the extra key and
            // label format must match there.
            intent.putExtra("selectedState", selectedState.label())
            startActivity(intent)
            dismiss()
        }
    }

    /**
     * Shows the no legislation state content.
     */
    private fun showNoLegislationState() {
        // Hide the state list.
        binding.headerTitle.visibility = View.INVISIBLE
        // INVISIBLE rather than GONE keeps the list's space, so the sheet does not change height
        // when the content swaps.
        binding.cdoUsaLegislationRv.visibility = View.INVISIBLE

        // Update the title to be different, and show it.
        binding.headerTitleNoLegislation.text = StringUtil.linkify(
            requireContext(),
            Translations.get(context).noLegislationHeaderText,
            linkifyModel
        )
        binding.headerTitleNoLegislation.movementMethod = LinkMovementMethod.getInstance()
        binding.headerTitleNoLegislation.visibility = View.VISIBLE

        // Change the text on the button.
        binding.stateAcceptBtn.text = Translations.get(requireContext()).noLegislationButtonText
    }

    /**
     * Shows the state list, if a user isn't of type USA.
     */
    private fun showStateList() {
        // Show the state list.
        binding.headerTitleNoLegislation.visibility = View.INVISIBLE
        binding.headerTitle.visibility = View.VISIBLE
        binding.cdoUsaLegislationRv.visibility = View.VISIBLE

        // Change the text on the button.
        binding.stateAcceptBtn.text = Translations.get(requireContext()).stateAcceptButtonText

        // Set up the list.
        binding.cdoUsaLegislationRv.adapter = StateListAdapter(
            LegislationUtil.statesFor(userType)) { setSelectedState(it) }
    }

    override fun getTheme(): Int {
        return R.style.cdo_bottom_sheet_theme
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        val application = CalldoradoApplication.getInstance(context)
        // Read in onAttach because a Context is first available here; themeColor stays null if
        // there is no color customization, and the button then keeps its default background.
        themeColor = application?.colorCustomization()?.getButtonColor(context)
        val legalUrl = application?.configs?.legislationConfig?.legalUrl()
            ?: "https://legal.example/us_resident/"
        linkifyModel =  LinkifyModel("###", legalUrl, null)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        resources.displayMetrics

        binding = CdoSettingsUsaLegislationBottomSheetLayoutBinding.inflate(inflater)

        // Runs after inflation because both content modes write to the binding views, and
        // showNoLegislationState needs the linkifyModel set in onAttach.
        updateForUser()

        binding.stateAcceptBtn.setOnClickListener { onAcceptClick(it) }

        themeColor?.let { binding.stateAcceptBtn.setBackgroundColor(it) }

        return binding.root
    }
}
