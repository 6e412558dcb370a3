/*
 * A bottom sheet that builds one tappable row per legislation in code, with no layout resource.
 */
package com.calldorado.optin

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.calldorado.optin.model.USLegislation
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

/** Lists the US states with a privacy act; picking one hands it to onSelected and closes the sheet. */
class USLegislationSheet(
    private val legislations: List<USLegislation>,
    private val onSelected: (USLegislation) -> Unit
) : BottomSheetDialogFragment() {

    /**
     * The fragment manager needs this no-argument constructor to recreate the sheet. A recreated
     * sheet gets an empty list and a callback that does nothing, so it shows no rows.
     */
    constructor() : this(emptyList(), {})

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val list = LinearLayout(requireContext()).apply { orientation = LinearLayout.VERTICAL }
        legislations.forEach { legislation ->
            list.addView(TextView(requireContext()).apply {
                // Each row reads "state - act (short)"; an empty list gives an empty vertical
                // layout.
                text = "${legislation.stateName} - ${legislation.lawName} (${legislation.abbreviation})"
                // The padding values are raw pixels: 48 on the left and right, 32 on the top and
                // bottom.
                setPadding(48, 32, 48, 32)
                setOnClickListener {
                    onSelected(legislation)
                    // The callback runs before dismiss, so it fires while the sheet is still
                    // attached.
                    dismiss()
                }
            })
        }
        return list
    }
}
