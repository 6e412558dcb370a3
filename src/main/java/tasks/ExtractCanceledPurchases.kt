/*
 * Subtracts the store's current order ids from the stored ones, separately for in-app and
 * subscription events, and returns the pair (canceled in-app, canceled subscriptions).
 */
package tasks

import android.content.Context
import com.pelririx.android.stats.StatsUtils

/** Stored in-app and subscription order ids that the store no longer lists as current. */
class ExtractCanceledPurchases(
    private val context: Context,
    private val currentIapOrderIds: List<String>,
    private val currentSubOrderIds: List<String>
) {
    suspend operator fun invoke(): Pair<Set<String>, Set<String>> {
        // Example: stored A, B and C with current [B] gives {A, C}; an empty current list returns
        // every stored id.
        val canceledIaps = StatsUtils.getAllIapEvents(context).map { it.orderId }.filter { it !in currentIapOrderIds }
        val canceledSubs = StatsUtils.getAllSubEvents(context).map { it.orderId }.filter { it !in currentSubOrderIds }
        return canceledIaps.toSet() to canceledSubs.toSet()
    }
}
