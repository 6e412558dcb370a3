/*
 * Wraps the coverage fields under a single, non-null cs property.
 */
package com.elnezo.cuebiqsdk.api.rawserver.response

internal data class CoverageRawResponse(val cs: CoverageInternalRaw)
