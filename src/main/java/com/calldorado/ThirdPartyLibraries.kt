/*
 * Two hooks on the user's data-sell choice: one stops the data partner, and the other copies the
 * stored choice into the opt-out flag of OptinApi.
 */
package com.calldorado

import android.content.Context
import com.calldorado.lookup.DailyInitAppData
import com.calldorado.optin.OptinApi

/** The data partners the SDK ships with, told when the user stops the sale of their data. */
object ThirdPartyLibraries {
    /** Stops the data partner's collection. */
    @JvmStatic
    fun disableDataSell(context: Context) {
        DailyInitAppData.concealmentCipher(context)
    }

    /** Hands the stored choice (DataSellConfig) to the opt-in state that the app's partners check before they start. */
    @JvmStatic
    fun updateDataSellState(context: Context) {
        // Opted out is the inverse of Calldorado.d, so a user who never chose reads as not opted
        // out.
        OptinApi.Legality.setSaleOptedOut(context, !Calldorado.d(context))
    }
}
