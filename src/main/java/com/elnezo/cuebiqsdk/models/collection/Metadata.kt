package com.elnezo.cuebiqsdk.models.collection

import com.elnezo.cuebiqsdk.models.consent.LocationPermissionStatus
import java.util.Date

/*
 * This class contains all metadata that characterize an info
 */
data class Metadata(val lastSeen: Date? = null,
                    val debugMode: Boolean = false,
                    val batteryLevel: Float? = null,
                    val dataConnectionType: String? = null,
                    val isRoaming: Boolean? = null,
                    val isInBackground: Boolean? = null,
                    val ipAddress: IpAddress? = null,
                    val locationStatus: LocationPermissionStatus)
