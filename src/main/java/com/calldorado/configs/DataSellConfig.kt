/*
 * Delegates both ways to the Calldorado object, so an unset choice reads as accepted.
 */
package com.calldorado.configs

import android.content.Context
import com.calldorado.Calldorado

/** Whether the user accepts the sale of their data: the same flag the app sets with Calldorado.b and reads with Calldorado.d. */
class DataSellConfig(private val context: Context) {
    fun isDataSellAccepted() = Calldorado.d(context)

    fun setDataSellAccepted(accepted: Boolean) = Calldorado.b(context, accepted)
}
