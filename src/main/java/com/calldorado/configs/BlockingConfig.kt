/*
 * State is one boolean block flag and a no-show list kept as raw JSON text, each under its own
 * key.
 */
package com.calldorado.configs

import android.content.Context
import com.calldorado.phone.data_models.NoShowList
import org.json.JSONObject

/** Numbers that get no aftercall: the one-call block flag and the no-show list. */
class BlockingConfig(context: Context) {
    private val prefs = context.getSharedPreferences("cdo_config_blocking", Context.MODE_PRIVATE)

    /**
     * A single flag rather than one per number; unset reads false.
     */
    fun isNumberBlocked() = prefs.getBoolean("number_blocked", false)

    fun setNumberBlocked(blocked: Boolean) = prefs.edit().putBoolean("number_blocked", blocked).apply()

    /**
     * Parsed anew on every call. An unset list gives null, and a stored string that is not a JSON
     * object makes JSONObject throw JSONException.
     */
    fun getNoShowList(): NoShowList? = prefs.getString("noshowlist", null)?.let { NoShowList.fromJson(JSONObject(it)) }

    /**
     * Stored as given, without parsing; errors surface only when getNoShowList reads it.
     */
    fun setNoShowList(json: String) = prefs.edit().putString("noshowlist", json).apply()
}
