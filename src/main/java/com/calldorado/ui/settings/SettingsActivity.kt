/*
 * Builds the settings screen in code, with no layout file. It is a vertical column of two
 * headings, one switch per entry in TOGGLES, then two clickable rows made by row. Each switch
 * starts from the stored toggle and writes back through Calldorado.p on every change, so there is
 * no save step. The privacy row opens StateLegislationBottomSheet with the user type from
 * LegislationUtil. The delete row sends its local broadcast only after the user accepts the
 * confirmation dialog.
 */
package com.calldorado.ui.settings

import android.content.Intent
import android.os.Bundle
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SwitchCompat
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.calldorado.Calldorado
import com.calldorado.android.R
import com.calldorado.ui.settings.fragments.StateLegislationBottomSheet
import com.calldorado.util.LegislationUtil

/**
 * The SDK's settings screen (opened from the app's drawer): one switch per call screen, read from
 * and written to the toggles that Calldorado.p keeps, the "your state privacy rights" row that
 * opens the state picker, and the "delete my data" row that, once confirmed, asks the app to delete
 * the user's data (local broadcast CDO_SETTINGS_STOP_MY_DATA_APP).
 */
class SettingsActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // setPadding takes pixels, so these values are not scaled by screen density.
        val root = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL; setPadding(48, 48, 48, 24) }
        root.addView(TextView(this).apply { setText(R.string.cdo_settings_title); textSize = 22f })
        root.addView(TextView(this).apply { setText(R.string.call_settings_title); textSize = 18f })
        // Switches appear in the order of TOGGLES.
        TOGGLES.forEach { (toggle, label) ->
            root.addView(SwitchCompat(this).apply {
                setText(label)
                // Set before the listener is attached, so showing the stored value does not write
                // it back.
                isChecked = Calldorado.isToggleOn(context, toggle)
                // Hands over only the one toggle that changed, as a single-entry map.
                setOnCheckedChangeListener { _, on -> Calldorado.p(context, mapOf(toggle to on)) }
            })
        }
        // userType is worked out on each click, not once in onCreate.
        root.addView(row(R.id.cdo_state_privacy_rights, R.string.cdo_state_privacy_rights) {
            StateLegislationBottomSheet(LegislationUtil.userType(this)).show(supportFragmentManager, null)
        })
        root.addView(row(R.id.cdo_delete_my_data, R.string.cdo_delete_my_data) {
            // The cancel button has no listener and only closes the dialog, so nothing is sent
            // unless accept is pressed. The broadcast goes through LocalBroadcastManager, so only
            // receivers registered in this process get it.
            AlertDialog.Builder(this)
                .setMessage(R.string.cdo_delete_my_data_confirm)
                .setNegativeButton(R.string.cdo_delete_my_data_cancel, null)
                .setPositiveButton(R.string.cdo_delete_my_data_accept) { _, _ ->
                    LocalBroadcastManager.getInstance(this).sendBroadcast(Intent("CDO_SETTINGS_STOP_MY_DATA_APP"))
                }
                .show()
        })
        setContentView(root)
    }

    /**
     * Shared builder for the two action rows. viewId gives each row a fixed id so it can be found
     * by id, and text is a string resource.
     */
    private fun row(viewId: Int, text: Int, onClick: () -> Unit) = TextView(this).apply {
        id = viewId
        setText(text)
        textSize = 16f
        setPadding(0, 32, 0, 32)
        setOnClickListener { onClick() }
    }

    companion object {
        /**
         * Pairs each toggle with its label resource. The order here is the order of the switches
         * on screen, and a toggle left out of this list gets no switch.
         */
        private val TOGGLES = listOf(
            Calldorado.SettingsToggle.COMPLETED_CALL to R.string.toggle_completed_call,
            Calldorado.SettingsToggle.MISSED_CALL to R.string.toggle_missed_call,
            Calldorado.SettingsToggle.NO_ANSWER_CALL to R.string.toggle_no_answer_call,
            Calldorado.SettingsToggle.REAL_TIME_CALLER_ID to R.string.toggle_real_time_caller_id,
            Calldorado.SettingsToggle.UNKNOWN_CALL to R.string.toggle_unknown_call
        )
    }
}
