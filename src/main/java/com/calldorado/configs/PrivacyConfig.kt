/*
 * Both getters only read the "cdo_config_privacy" preferences: with nothing stored, the
 * legislation is 0 and it counts as enabled.
 */
package com.calldorado.configs

import android.content.Context

/** The legislation that applies to the user (3 = none that allows ads on call start). */
class PrivacyConfig(context: Context) {
    private val prefs = context.getSharedPreferences("cdo_config_privacy", Context.MODE_PRIVATE)

    fun getLegislation() = prefs.getInt("legislation", 0)

    fun isLegislationEnabled() = prefs.getBoolean("legislation_enabled", true)
}
