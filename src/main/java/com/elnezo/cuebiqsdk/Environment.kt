/*
 * Holds process-wide SDK state and small platform helpers. The global `current` supplies the
 * internal logger used here. The contextual and injected values sit behind atomic references, so a
 * value set on one thread is seen whole by readers on others. The helpers read the advertising id
 * on one background thread, map granted location permissions to an access level, and wrap provider
 * checks in QTry so they do not throw.
 */
package com.elnezo.cuebiqsdk

import android.Manifest.permission.ACCESS_BACKGROUND_LOCATION
import android.Manifest.permission.ACCESS_FINE_LOCATION
import android.content.Context
import android.content.pm.PackageManager
import android.location.LocationManager
import android.os.Build
import com.elnezo.cuebiqsdk.kotlinfeat.ElnezoError
import com.elnezo.cuebiqsdk.kotlinfeat.QTry
import com.elnezo.cuebiqsdk.kotlinfeat.filterNotNull
import com.elnezo.cuebiqsdk.models.consent.GAID
import com.elnezo.cuebiqsdk.models.consent.LocationPermissionStatus
import com.google.android.gms.ads.identifier.AdvertisingIdClient
import java.util.concurrent.Callable
import java.util.concurrent.Executors
import java.util.concurrent.atomic.AtomicReference

/**
 * Mutable global that getGoogleAID reads for logging, so replacing it changes the logger for later
 * lookups.
 */
var current: Global = Global.standard()

internal val arCurrentContextual = AtomicReference<Contextual>()
/**
 * Property that delegates to the atomic reference above, so every get and set goes through it.
 */
var currentContextual: Contextual
    get() = arCurrentContextual.get()
    set(value) = arCurrentContextual.set(value)

internal val arCurrentInjected = AtomicReference<ContextualInjected>()
var currentInjected: ContextualInjected
    get() = arCurrentInjected.get()
    set(value) = arCurrentInjected.set(value)

/**
 * Single worker thread, so advertising id lookups run one at a time, in submission order, off the
 * caller's thread.
 */
private val executorServiceForGAID = Executors.newSingleThreadExecutor()

/**
 * Retrieves the advertising id on a dedicated single thread and waits for the result,
 * falling back to an unavailable GAID on any failure.
 */
internal fun getGoogleAID(context: Context): GAID {
    // The lookup is only defined here; it runs when the executor below calls it.
    val function = {
        QTry.catching({ ElnezoError.gaidUnavailable() }) {
            // Blocking platform call; any exception it throws becomes a gaidUnavailable failure.
            AdvertisingIdClient.getAdvertisingIdInfo(context)
        }
            .filterNotNull(ElnezoError.foundNullValue())
            .onSuccess {
                current.internalLogger().info(
                    "getGoogleAID -> GoogleAID: ${it.id} " +
                            "isTrackingLimited: ${it.isLimitAdTrackingEnabled}"
                )
            }
            .onFailure {
                current.internalLogger().error("Cannot retrieve GAID", it)
            }
            .map {
                // The limit-ad-tracking flag decides the status stored with the id.
                GAID.available(
                    it.id,
                    GAID.Status.getGaidStatus(it.isLimitAdTrackingEnabled)
                )
            }
            .getOr { GAID.unavailable() }
    }
    // get() blocks the caller until the worker finishes, including any lookups queued before this
    // one.
    return executorServiceForGAID.submit(Callable<GAID> {
        function()
    }).get()
}

/**
 * This doesn't return whether the user granted us to get the location, instead returns
 * the access level the user granted, thus any user could change this in settings at any moment
 */
fun Context.getLocationPermissionStatus(): LocationPermissionStatus {
    // Before Android 10 there is no separate background permission, so fine location alone counts
    // as ALWAYS.
    return if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
        if (this.isGranted(ACCESS_FINE_LOCATION)) {
            LocationPermissionStatus.ALWAYS
        } else {
            LocationPermissionStatus.DENIED
        }
    } else {
        when {
            // Background is checked before fine location, so with both granted the result is
            // ALWAYS, not WHEN_IN_USE.
            this.isGranted(ACCESS_BACKGROUND_LOCATION) -> {
                LocationPermissionStatus.ALWAYS
            }
            this.isGranted(ACCESS_FINE_LOCATION) -> {
                LocationPermissionStatus.WHEN_IN_USE
            }
            else -> {
                LocationPermissionStatus.DENIED
            }
        }
    }
}

internal fun Context.isGranted(permission: String): Boolean {
    // Only an exact PERMISSION_GRANTED result counts as granted; any other result gives false.
    return checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED
}

internal fun LocationManager.tryIsProviderEnabled(provider: String): QTry<Boolean, ElnezoError> {
    // An exception from isProviderEnabled becomes a failed QTry instead of reaching the caller.
    return QTry.catching {
        isProviderEnabled(provider)
    }
}
