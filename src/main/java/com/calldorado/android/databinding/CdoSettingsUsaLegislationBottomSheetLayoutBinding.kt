/*
 * inflate builds the bottom-sheet layout with no parent and wraps it. The header texts, the list
 * and the accept button are looked up once, in the property initializers, and stay bound for the
 * life of the binding.
 */
package com.calldorado.android.databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.viewbinding.ViewBinding
import com.calldorado.android.R

/** View binding of cdo_settings_usa_legislation_bottom_sheet_layout. */
class CdoSettingsUsaLegislationBottomSheetLayoutBinding private constructor(private val rootView: View) : ViewBinding {
    /**
     * Each lookup is checked against the declared non-null type, so a layout missing one of these
     * ids makes construction throw a NullPointerException.
     */
    @JvmField val headerTitle: TextView = rootView.findViewById(R.id.header_title)
    @JvmField val headerTitleNoLegislation: TextView = rootView.findViewById(R.id.header_title_no_legislation)
    @JvmField val cdoUsaLegislationRv: RecyclerView = rootView.findViewById(R.id.cdo_usa_legislation_rv)
    @JvmField val stateAcceptBtn: Button = rootView.findViewById(R.id.state_accept_btn)

    override fun getRoot() = rootView

    companion object {
        /**
         * With no parent, the layout_ attributes of the root are not applied; the caller supplies
         * layout params when it attaches getRoot().
         */
        @JvmStatic
        fun inflate(inflater: LayoutInflater) = CdoSettingsUsaLegislationBottomSheetLayoutBinding(
            inflater.inflate(R.layout.cdo_settings_usa_legislation_bottom_sheet_layout, null, false))
    }
}
