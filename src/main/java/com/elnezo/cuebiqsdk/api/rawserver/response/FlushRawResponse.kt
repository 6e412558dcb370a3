/*
 * Flush response wrapper whose cs, unlike the coverage response's, may be null.
 */
package com.elnezo.cuebiqsdk.api.rawserver.response

internal data class FlushRawResponse(val cs: FlushInternalRaw?)
