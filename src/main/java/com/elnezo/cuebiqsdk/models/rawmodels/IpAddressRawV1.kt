/*
 * Keeps an IP address as a plain string. toModel passes it to IpAddress.unsafeConstructor, and
 * fromModel reads model.ip back.
 */
package com.elnezo.cuebiqsdk.models.rawmodels

import com.elnezo.cuebiqsdk.models.collection.IpAddress

data class IpAddressRawV1(
    val ip: String
) {

    fun toModel() : IpAddress {
        return IpAddress.unsafeConstructor(ip)
    }

    companion object {

        fun fromModel(model: IpAddress) : IpAddressRawV1 {
            return IpAddressRawV1(model.ip)
        }

    }

}
