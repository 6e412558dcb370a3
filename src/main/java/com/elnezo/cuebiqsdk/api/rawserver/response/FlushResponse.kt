/*
 * Turns a flush response into a Coverage, returning null instead of an error when cs or a needed
 * field is missing.
 */
package com.elnezo.cuebiqsdk.api.rawserver.response

import com.elnezo.cuebiqsdk.models.consent.Coverage
import com.elnezo.cuebiqsdk.models.consent.PrivacyApplicability

internal fun FlushRawResponse.fromRawToModel(): Coverage? = cs?.let {
    // A null countryOpen leaves the case undecided, so no Coverage is built.
    if (it.countryOpen == null) {
        null
    } else if (it.countryOpen) {
        it.gdprcountry?.let {
            Coverage.Open(if (it) PrivacyApplicability.Applicable else PrivacyApplicability.NotApplicable)
        }
    } else {
        it.d?.toInt()?.let { Coverage.closedWithDelay(it) }
    }

}
