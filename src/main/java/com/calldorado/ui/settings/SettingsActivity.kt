package com.calldorado.ui.settings

import android.os.Bundle
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SwitchCompat
import com.calldorado.Calldorado
import info.myapp.allemailaccess.R

/**
 * The SDK's settings screen: one switch per call screen, read from and written to the toggles
 * that Calldorado.p keeps.
 */
class SettingsActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val list = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL; setPadding(32, 32, 32, 32) }
        list.addView(TextView(this).apply { setText(R.string.call_settings_title); textSize = 20f })
        TOGGLES.forEach { (toggle, label) ->
            list.addView(SwitchCompat(this).apply {
                setText(label)
                isChecked = Calldorado.isToggleOn(context, toggle)
                setOnCheckedChangeListener { _, on -> Calldorado.p(context, mapOf(toggle to on)) }
            })
        }
        setContentView(list)
    }

    companion object {
        private val TOGGLES = listOf(
            Calldorado.SettingsToggle.COMPLETED_CALL to R.string.toggle_completed_call,
            Calldorado.SettingsToggle.MISSED_CALL to R.string.toggle_missed_call,
            Calldorado.SettingsToggle.NO_ANSWER_CALL to R.string.toggle_no_answer_call,
            Calldorado.SettingsToggle.REAL_TIME_CALLER_ID to R.string.toggle_real_time_caller_id,
            Calldorado.SettingsToggle.UNKNOWN_CALL to R.string.toggle_unknown_call
        )
    }
}
