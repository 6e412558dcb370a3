package com.calldorado.ui.settings

import android.os.Bundle
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import com.calldorado.android.R
import com.calldorado.ui.settings.fragments.StateLegislationBottomSheet
import com.calldorado.util.LegislationUtil

/** The SDK's settings screen (opened from the app's drawer): its "your state privacy rights" row opens the state picker. */
class SettingsActivity : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val root = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL }
        root.addView(TextView(this).apply { setText(R.string.cdo_settings_title); textSize = 22f; setPadding(48, 48, 48, 24) })
        root.addView(TextView(this).apply {
            id = R.id.cdo_state_privacy_rights
            setText(R.string.cdo_state_privacy_rights)
            textSize = 16f
            setPadding(48, 32, 48, 32)
            setOnClickListener {
                StateLegislationBottomSheet(LegislationUtil.userType(this@SettingsActivity)).show(supportFragmentManager, null)
            }
        })
        setContentView(root)
    }
}
