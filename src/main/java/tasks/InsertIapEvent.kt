/*
 * Checks the DAO for the order id and inserts a new IapEvent only when it is absent, so repeated
 * calls with the same id store one row.
 */
package tasks

import android.content.Context
import com.pelririx.android.stats.StatsUtils
import com.pelririx.android.stats.events.IapEvent

/** Remembers an in-app purchase's order id once, so its cancellation can be told later. */
class InsertIapEvent(private val context: Context, private val orderId: String) {
    suspend operator fun invoke() {
        val dao = StatsUtils.getDb(context).iapEventDao()
        if (!dao.existsIapEvent(orderId)) dao.insertIapEvent(IapEvent(orderId = orderId))
    }
}
