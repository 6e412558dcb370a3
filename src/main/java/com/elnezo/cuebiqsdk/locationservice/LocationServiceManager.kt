/*
 * Turns the SDK's location updates on and off. It registers a broadcast PendingIntent aimed at
 * CoverageReceiver with the system LocationManager, using the network provider and the stored
 * interval and displacement. attach and detach must build the same intent with the same request
 * code, so that detach finds the registration attach made.
 */
package com.elnezo.cuebiqsdk.locationservice

import android.annotation.SuppressLint
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.location.LocationManager
import com.elnezo.cuebiqsdk.kotlinfeat.ElnezoError
import com.elnezo.cuebiqsdk.kotlinfeat.QTry
import com.elnezo.cuebiqsdk.models.settings.CollectionReceiverParams
import com.elnezo.cuebiqsdk.receiver.CoverageReceiver

/** Attaches and detaches the location updates that reach [CoverageReceiver]. */
interface LocationServiceManager {
    fun attach(params: CollectionReceiverParams): QTry<Unit, ElnezoError>
    fun detach(): QTry<Unit, ElnezoError>
}

class LocationServiceManagerImpl(private val context: Context) : LocationServiceManager {

    private val locationManager get() = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager

    /** Request code 100 and this intent are what Contextual.isLocationReceiverAttached looks up. */
    private fun pendingIntent(flags: Int): PendingIntent? =
        PendingIntent.getBroadcast(context, 100, Intent(context, CoverageReceiver::class.java), flags or PendingIntent.FLAG_MUTABLE)

    @SuppressLint("MissingPermission")
    override fun attach(params: CollectionReceiverParams): QTry<Unit, ElnezoError> = QTry.catching {
        // The interval is stored in seconds but the API takes milliseconds, so 300 becomes
        // 300_000. A missing permission or a null PendingIntent throws inside catching and becomes
        // a Generic failure.
        locationManager.requestLocationUpdates(
            LocationManager.NETWORK_PROVIDER,
            params.getLocationRequestIntervalInSeconds() * 1_000L,
            params.getLocationRequestSmallestDisplacementInMeters(),
            pendingIntent(PendingIntent.FLAG_UPDATE_CURRENT)!!
        )
    }

    override fun detach(): QTry<Unit, ElnezoError> = QTry.catching {
        // FLAG_NO_CREATE gives null when nothing was attached, so detach without a prior attach,
        // or detaching twice, does nothing and still succeeds.
        pendingIntent(PendingIntent.FLAG_NO_CREATE)?.let {
            locationManager.removeUpdates(it)
            it.cancel()
        }
        Unit
    }
}
