/*
 * Always reports a subscription renewal to Firebase, then also sends the given key's event when it
 * isn't null.
 */
package stats.tasks

import com.pelririx.android.stats.PelririxStats
import com.pelririx.android.stats.firebase.FirebaseKey

internal suspend fun trackSubscriptionRenewed(subEventKey: FirebaseKey?) {
    PelririxStats.sendFirebaseEvent(FirebaseKey.SubRenewed.key)
    subEventKey?.let { PelririxStats.sendFirebaseEvent(it.key) }
}
