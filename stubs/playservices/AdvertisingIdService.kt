/*
 * Stand-in for Play services' advertising-id service (not on this machine): the binder that the
 * ads-identifier library's AdvertisingIdClient gets when it binds the intent
 * com.google.android.gms.ads.identifier.service.START of package com.google.android.gms, answering
 * its IAdvertisingIdService calls: the device's advertising id (a random UUID made with the
 * device) and whether the user limits ad tracking.
 */
package playservices

import android.os.Binder
import android.os.Parcel
import java.util.UUID

class AdvertisingIdService : Binder() {

    val id: String = UUID.randomUUID().toString()
    @Volatile var limitAdTracking = false

    override fun onTransact(code: Int, data: Parcel, reply: Parcel?, flags: Int): Boolean {
        if (code !in listOf(GET_ID, IS_LIMIT_AD_TRACKING_ENABLED, IS_AD_ID_FAKE_FOR_DEBUG_LOGGING)) {
            return super.onTransact(code, data, reply, flags)
        }
        data.enforceInterface(DESCRIPTOR)
        reply?.writeNoException()
        when (code) {
            // The same id is given whatever limitAdTracking says, for this binder's whole life,
            // while Play services lets the user reset it.
            GET_ID -> reply?.writeString(id)
            IS_LIMIT_AD_TRACKING_ENABLED -> reply?.writeInt(if (limitAdTracking) 1 else 0)
            else -> reply?.writeInt(0)
        }
        return true
    }

    companion object {
        const val ACTION = "com.google.android.gms.ads.identifier.service.START"
        const val PACKAGE = "com.google.android.gms"
        const val DESCRIPTOR = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService"
        private const val GET_ID = 1
        private const val IS_LIMIT_AD_TRACKING_ENABLED = 2
        private const val IS_AD_ID_FAKE_FOR_DEBUG_LOGGING = 6
    }
}
