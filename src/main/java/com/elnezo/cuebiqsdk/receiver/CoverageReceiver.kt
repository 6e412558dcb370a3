/*
 * Receives the location broadcasts registered by LocationServiceManagerImpl. It turns each fix
 * into a Category.Location and passes it to SDKCore on the SDK executor.
 */
package com.elnezo.cuebiqsdk.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.location.Location
import android.location.LocationManager
import com.elnezo.cuebiqsdk.ElnezoSDK
import com.elnezo.cuebiqsdk.SDKCore
import com.elnezo.cuebiqsdk.models.collection.Category
import com.elnezo.cuebiqsdk.models.collection.Coordinates
import java.util.Date

/** Receives the attached location updates and hands them to collection and flush. */
class CoverageReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        @Suppress("DEPRECATION")
        val location = intent.getParcelableExtra<Location>(LocationManager.KEY_LOCATION_CHANGED) ?: return
        // Speed is truncated to whole meters per second, so 3.9 becomes 3.
        val category = Category.Location(
            Coordinates(location.latitude, location.longitude),
            location.accuracy,
            location.altitude,
            location.bearing,
            location.speed.toInt(),
            Date(location.time)
        )
        // goAsync keeps the broadcast alive past onReceive. The finally block finishes it even if
        // collection throws, and a null SDKCore means nothing is collected.
        val pending: PendingResult? = goAsync()
        ElnezoSDK.executor.execute {
            try {
                SDKCore.getStandardIfInitialized()?.executeCollectionAndFlush(listOf(category))
            } finally {
                pending?.finish()
            }
        }
    }
}
