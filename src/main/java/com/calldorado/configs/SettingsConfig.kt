/*
 * Reads "gamezop_url" from the "cdo_config_settings" preferences. When that key is missing, the
 * URL comes from the bundled cdo_gamezop_url string resource, so the getter never returns null.
 */
package com.calldorado.configs

import android.content.Context
import com.calldorado.android.R

/** Server-given settings of the SDK's screens. */
class SettingsConfig(private val context: Context) {
    private val prefs = context.getSharedPreferences("cdo_config_settings", Context.MODE_PRIVATE)

    /** The page that the aftercall's games card opens. */
    fun getGameZopUrl(): String = prefs.getString("gamezop_url", null) ?: context.getString(R.string.cdo_gamezop_url)
}
