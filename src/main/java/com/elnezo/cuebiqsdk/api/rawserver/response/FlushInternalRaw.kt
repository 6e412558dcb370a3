/*
 * Holds the nullable d, gdprcountry and countryOpen values of a flush response.
 */
package com.elnezo.cuebiqsdk.api.rawserver.response

internal data class FlushInternalRaw(val d: Int?, val gdprcountry: Boolean?, val countryOpen: Boolean?)
