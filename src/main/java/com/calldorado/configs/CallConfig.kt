/*
 * An int that reads 0 when unset, and a boolean that is only written here.
 */
package com.calldorado.configs

import android.content.Context

/** Per-call flags of the SMS flow: -1 in waitForSms holds the aftercall until an SMS is sent. */
class CallConfig(context: Context) {
    private val prefs = context.getSharedPreferences("cdo_config_call", Context.MODE_PRIVATE)

    fun getWaitForSms() = prefs.getInt("wait_for_sms", 0)

    fun setWaitForSms(value: Int) = prefs.edit().putInt("wait_for_sms", value).apply()

    fun setSmsHandled(handled: Boolean) = prefs.edit().putBoolean("sms_handled", handled).apply()
}
