/*
 * Turns a raw coverage response into a Coverage model wrapped in QTry. It picks the open or closed
 * case from countryOpen, and returns a parsing failure when a field that case needs is null.
 */
package com.elnezo.cuebiqsdk.api.rawserver.response

import com.elnezo.cuebiqsdk.kotlinfeat.ElnezoError
import com.elnezo.cuebiqsdk.kotlinfeat.QTry
import com.elnezo.cuebiqsdk.models.consent.Coverage
import com.elnezo.cuebiqsdk.models.consent.PrivacyApplicability

internal fun CoverageRawResponse.fromRawToModel(): QTry<Coverage, ElnezoError> =
        if (cs.countryOpen == null) {
            QTry.failure(ElnezoError.parsing(Exception("missing countryOpen field in CoverageResponse")))
        } else {
            // An open country needs only gdprcountry, and d is ignored: true maps to Applicable,
            // false to NotApplicable.
            if (cs.countryOpen) {
                (cs.gdprcountry?.let { QTry.success(it) }
                        ?: QTry.failure(ElnezoError.parsing(Exception("missing gdprcountry field in CoverageResponse"))))
                        .map { Coverage.Open(if (it) PrivacyApplicability.Applicable else PrivacyApplicability.NotApplicable) }
            } else {
                (cs.d?.let { QTry.success(it) }
                        ?: QTry.failure(ElnezoError.parsing(Exception("missing d field in CoverageResponse"))))
                        .map { Coverage.closedWithDelay(it) }
            }
        }
