/*
 * Removes stored purchases that resolve as canceled and reports each one to Firebase. The IAP and
 * subscription event ids are first mapped to order ids. For each non-null order id, the stored
 * event is deleted and then a matching cancellation event is sent.
 */
package stats.tasks

import android.content.Context
import com.pelririx.android.stats.PelririxStats
import com.pelririx.android.stats.StatsUtils
import com.pelririx.android.stats.firebase.FirebaseKey

internal suspend fun cleanUpCanceledPurchases(
    context: Context,
    iapEventIds: List<String>,
    subEventIds: List<String>
) {
    val (iapOrderIds, subOrderIds) = StatsUtils.extractCanceledPurchasesOrderIdSets(
        context,
        iapEventIds,
        subEventIds
    )
    iapOrderIds.forEach { orderId ->
        if (orderId != null) {
            StatsUtils.deleteIapEvent(context, orderId)
            PelririxStats.sendFirebaseEvent(FirebaseKey.IapCancelled.key)
        }
    }
    subOrderIds.forEach { orderId ->
        if (orderId != null) {
            StatsUtils.deleteSubEvent(context, orderId)
            PelririxStats.sendFirebaseEvent(FirebaseKey.SubCancelled.key)
        }
    }
}
