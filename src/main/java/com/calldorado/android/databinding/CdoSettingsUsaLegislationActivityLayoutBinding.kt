/*
 * inflate builds the layout with no parent and wraps it. The five views are looked up once, in the
 * property initializers, so each field keeps its view for the life of the binding.
 */
package com.calldorado.android.databinding

import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.viewbinding.ViewBinding
import com.calldorado.android.R

/** View binding of cdo_settings_usa_legislation_activity_layout. */
class CdoSettingsUsaLegislationActivityLayoutBinding private constructor(private val rootView: View) : ViewBinding {
    /**
     * Each lookup is checked against the declared non-null type, so a layout missing one of these
     * ids makes construction throw a NullPointerException.
     */
    @JvmField val headerTv: TextView = rootView.findViewById(R.id.header_tv)
    @JvmField val bodyTitle: TextView = rootView.findViewById(R.id.body_title)
    @JvmField val bodyContent: TextView = rootView.findViewById(R.id.body_content)
    @JvmField val checkboxToggle: SwitchCompat = rootView.findViewById(R.id.checkbox_toggle)
    @JvmField val button: Button = rootView.findViewById(R.id.button)

    override fun getRoot() = rootView

    companion object {
        /**
         * With no parent, the layout_ attributes of the root are not applied; the caller supplies
         * layout params when it attaches getRoot().
         */
        @JvmStatic
        fun inflate(inflater: LayoutInflater) = CdoSettingsUsaLegislationActivityLayoutBinding(
            inflater.inflate(R.layout.cdo_settings_usa_legislation_activity_layout, null, false))
    }
}
