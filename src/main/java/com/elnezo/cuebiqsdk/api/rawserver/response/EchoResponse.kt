/*
 * Maps the optional ipAddr string to an IpAddress, or to null when it is absent.
 */
package com.elnezo.cuebiqsdk.api.rawserver.response

import com.elnezo.cuebiqsdk.models.collection.IpAddress

internal data class EchoResponse(val ipAddr: String?) {

    fun fromRawToModel(): IpAddress? = ipAddr?.let { IpAddress(it) }
}
